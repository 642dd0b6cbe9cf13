/*
 * ShopAdapter binds Goods into activity_shop_item rows. Each row shows a shortened name, a comment
 * count, a star rating, a price chosen by package type, a shop kind with optional distance, an
 * order badge and a rounded logo. Most fields are strings compared with fixed codes such as "",
 * "1", "2", "3" or "null", and numbers are parsed from them while binding. The logo comes from the
 * shared BitmapCache or from a LoadShopImageTask. That task checks the holder's position before
 * setting the image, so it skips a row recycled for another item. Each row's root opens a
 * ShopDetailClickListener for its position.
 */
package com.cyteza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.image.BitmapCache;
import com.cyteza.model.Goods;
import com.cyteza.widget.XCRoundRectImageView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.cyteza.image.BitmapUtils;

public class ShopAdapter extends BaseAdapter {

	/**
	 * Package-visible so ShopDetailClickListener can read the list and context through its host.
	 */
	List items = null;
	private LayoutInflater inflater;

	Context context;

	public ShopAdapter(List items, Context context, LayoutInflater inflater) {
		super();
		this.items = items;
		this.context = context;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopViewHolder holder = null;
		if (convertView == null) {
			holder = new ShopViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_shop_item, null);
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_root);
			holder.distanceLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_distance);
			holder.logoView = (XCRoundRectImageView) convertView
					.findViewById(R.id.iv_logo);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.costPriceView = (TextView) convertView
					.findViewById(R.id.tv_costPrice);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.distanceView = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.shopView = (TextView) convertView.findViewById(R.id.tv_shop);
			holder.orderView = (TextView) convertView
					.findViewById(R.id.tv_order);
			holder.certifiedView = (TextView) convertView
					.findViewById(R.id.tv_certifie);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			convertView.setTag(holder);
		}
		holder = (ShopViewHolder) convertView.getTag();
		holder.position = position;

		String name = ((Goods) items.get(position)).getName();
		// Names longer than 11 characters become their first 9 plus "...", so "ABCDEFGHIJKL" shows
		// as "ABCDEFGHI...". An 11-character name is left whole.
		if (name.length() > 11) {
			name = name.substring(0, 9) + "...";
		}
		holder.nameView.setText(name);
		holder.numView.setText("（" + ((Goods) items.get(position)).getCommentNum() + "）");

		String star = ((Goods) items.get(position)).getStar();
		// An empty star string shows no stars; any other non-numeric value makes parseFloat throw.
		if (!(star.equals(""))) {
			holder.ratingBar.setRating(Float.parseFloat(star));
		} else {
			holder.ratingBar.setRating(0);
		}

		// "" shows no discount, "1" shows the price and a struck-through original, "2" the price
		// only, and "3" the discount text. Any other code leaves both price views as the previous
		// bind set them.
		String discountType = ((Goods) items.get(position)).getPackageType();
		if (discountType.equals("")) {
			holder.costPriceView.setVisibility(View.GONE);
			holder.priceView.setText("暂无优惠");
		} else if (discountType.equals("1")) {
			holder.costPriceView.setVisibility(View.VISIBLE);
			// setFlags replaces the paint's whole flag set with just the strike-through flag.
			holder.costPriceView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);

			double dPrice = Double.parseDouble(((Goods) items.get(position))
					.getPrice());
			// Rounds half to even, so a price of "99.5" shows ￥100 and "98.5" shows ￥98.
			int rintPrice = (int) Math.rint(dPrice);

			double dCostPrice = Double.parseDouble(((Goods) items
					.get(position)).getOriginPrice());
			int rintCostPrice = (int) Math.rint(dCostPrice);

			holder.priceView.setText("￥" + String.valueOf(rintPrice));
			holder.costPriceView.setText("原价:" + "￥" + String.valueOf(rintCostPrice));
		} else if (discountType.equals("2")) {
			holder.costPriceView.setVisibility(View.GONE);
			double dPrice = Double.parseDouble(((Goods) items.get(position))
					.getPrice());
			int rintPrice = (int) Math.rint(dPrice);
			holder.priceView.setText("￥" + String.valueOf(rintPrice));
		} else if (discountType.equals("3")) {
			holder.costPriceView.setVisibility(View.GONE);
			holder.priceView.setText(((Goods) items.get(position)).getDiscountInfo());
		}

		String shopType = ((Goods) items.get(position)).getType();
		if (shopType.equals("1")) {
			holder.shopView.setText("4S");
			String distance = ((Goods) items.get(position)).getDistance();
			// A missing distance arrives as the literal string "null". Any other value is parsed,
			// and "#0.0" turns 3.456 into "3.5" and 0.04 into "0.0".
			if (!(distance.equals("null"))) {
				holder.distanceLayout.setVisibility(View.VISIBLE);
				Double mile = 0.0;
				mile = Double.valueOf(distance);
				DecimalFormat df = new DecimalFormat("#0.0");
				holder.distanceView.setText("距离" + df.format(mile) + "km");
			} else {
				holder.distanceLayout.setVisibility(View.GONE);
			}
		} else if (shopType.equals("2")) {
			holder.shopView.setText("品牌");
			if (!(((Goods) items.get(position)).getDistance().equals("null"))) {
				holder.distanceLayout.setVisibility(View.VISIBLE);
				Double mile = 0.0;
				mile = Double.valueOf(((Goods) items.get(position)).getDistance());
				DecimalFormat df = new DecimalFormat("#0.0");
				holder.distanceView.setText("距离" + df.format(mile) + "km");
			} else {
				holder.distanceLayout.setVisibility(View.GONE);
			}
		} else if (shopType.equals("3")) {
			holder.shopView.setText("上门");
			// Runs after the price block, so for type "3" the cost-price view is reused for the
			// description whatever the package type was.
			holder.costPriceView.setVisibility(View.VISIBLE);
			holder.costPriceView
					.setText(((Goods) items.get(position)).getDescription());
			holder.distanceLayout.setVisibility(View.GONE);
		}

		if (((Goods) items.get(position)).getCanOrder().equals("1")) {
			holder.orderView.setVisibility(View.VISIBLE);
		} else {
			holder.orderView.setVisibility(View.GONE);
		}
		// 认证暂时无用
		if (((Goods) items.get(position)).getCertified().equals("1")) {
			holder.certifiedView.setVisibility(View.VISIBLE);
		}
		// Runs whatever getCertified returns, so the badge always ends up hidden.
		holder.certifiedView.setVisibility(View.GONE);

		LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.logoView
				.getLayoutParams();
		holder.logoView.setImageResource(R.drawable.iv_shop_logo);

		String imageUrl = ((Goods) items.get(position)).getPic();
		Bitmap image = BitmapCache.getInstance().get(imageUrl);
		if (image != null) {
			holder.logoView.setImageBitmap(image);
		} else {
			// The logo's layout size is the decode target; this task passes true as the decode
			// flag.
			LoadShopImageTask task = new LoadShopImageTask(holder, position,
					holder.logoView, context, layoutParams.width,
					layoutParams.height);
			task.execute(imageUrl);
		}

		// A new listener on every bind captures this row's current position.
		holder.rootLayout.setOnClickListener(new ShopDetailClickListener(this,
				position));
		return convertView;
	}

	class LoadShopImageTask extends AsyncTask<String, Integer, Bitmap> {

		private final WeakReference imageViewRef;
		private WeakReference contextRef;
		private String url;
		private ShopViewHolder holder;
		private int width;
		private int height;
		private final int position;

		public LoadShopImageTask(ShopViewHolder holder, int position,
				ImageView imageView, Context context, int width, int height) {
			super();
			this.imageViewRef = new WeakReference<ImageView>(imageView);
			this.contextRef = new WeakReference<Context>(context);
			this.height = height;
			this.width = width;
			this.holder = holder;
			this.position = position;
		}

		/**
		 * Background download; a status other than 200 or any exception returns null, which
		 * applyBitmap ignores.
		 */
		protected Bitmap downloadBitmap(String... url) {

			Bitmap bitmap = null;
			this.url = url[0];

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url[0]);

			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] bytes = EntityUtils.toByteArray(httpEntity);
					bitmap = BitmapUtils.decodeBitmapFromBytes(bytes, width,
							height, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;

		}

		protected Bitmap doInBackground(String... url) {
			return downloadBitmap(url);
		}

		protected void onPostExecute(Bitmap bm) {
			applyBitmap(bm);
		}

		protected void applyBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null) {
				ImageView imageView = (ImageView) imageViewRef.get();
				Context context = (Context) contextRef.get();
				// Drops the bitmap for the view if the holder now shows a different position,
				// though it is still cached below.
				if (holder.position == position) {
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
				// Caches by URL only while the context is still reachable, so the next bind of
				// that URL skips the download.
				if (context != null) {
					BitmapCache.getInstance().put(url, bitmap);
				}
			}
		}

	}

	private class ShopViewHolder {
		public XCRoundRectImageView logoView;
		public TextView nameView, costPriceView, priceView, distanceView,
				shopView, orderView, certifiedView, numView;
		public RatingBar ratingBar;
		public LinearLayout distanceLayout;

		public RelativeLayout rootLayout;

		private int position;
	}

}
