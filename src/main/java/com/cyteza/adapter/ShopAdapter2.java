/*
 * List adapter that shows each Shop with its rating, name, address, type label, comment count,
 * optional distance and logo. Each row gets a click listener that opens the shop's details. The
 * logo is looked up first in the shared BitmapCache, then in a file named after the URL, and
 * downloaded over HTTP by LogoLoadTask only when both miss. The task sets the image if the holder
 * still shows the same position, then stores the bitmap in the cache and in the file, so later
 * binds find it without a download.
 */
package com.cyteza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.model.Shop;
import com.cyteza.image.BitmapCache;
import com.cyteza.image.BitmapUtils;
import com.cyteza.image.StorageUtils;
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

public class ShopAdapter2 extends BaseAdapter {
	Context context;
	/**
	 * Each element is cast to Shop, both here and in ShopClickListener.
	 */
	List items = null;
	private LayoutInflater inflater;

	public ShopAdapter2(List items, Context context, LayoutInflater inflater) {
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
		// 在getView中进行findViewById操作
		if (convertView == null) {
			ShopViewHolder holder = new ShopViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_shop_favorites_item, null);
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_root);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rb_shop);
			holder.logoView = (XCRoundRectImageView) convertView
					.findViewById(R.id.iv_logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.orderView = (TextView) convertView
					.findViewById(R.id.tv_order);
			holder.shopView = (TextView) convertView.findViewById(R.id.tv_shop);
			holder.certifiedView = (TextView) convertView
					.findViewById(R.id.tv_certifie);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.distanceView = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.distanceLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_distance);
			convertView.setTag(holder);
		}
		ShopViewHolder holder = (ShopViewHolder) convertView.getTag();
		// The current position is stored so that LogoLoadTask can detect a recycled row.
		holder.position = position;

		String rating = ((Shop) items.get(position)).getStar();

		// A star value that is not a number makes parseFloat throw and ends getView.
		holder.ratingBar.setRating(Float.parseFloat(rating));
		holder.nameView.setText(((Shop) items.get(position)).getName());
		holder.addressView.setText(((Shop) items.get(position)).getAddress());

		int type = ((Shop) items.get(position)).getType();

		// Type 1 maps to "4S", 2 to "品牌" and 3 to "上门"; any other value leaves the text as it was,
		// so a recycled row keeps the previous label.
		if (type == 1) {
			holder.shopView.setText("4S");
		} else if (type == 2) {
			holder.shopView.setText("品牌");
		} else if (type == 3) {
			holder.shopView.setText("上门");
		}

		if (((Shop) items.get(position)).getCertified() == 1) {
			holder.certifiedView.setVisibility(View.VISIBLE);
		}
		holder.certifiedView.setVisibility(View.GONE);
		
		// Wraps the count in full-width parentheses; for example, 12 becomes "（12）".
		holder.numView.setText("（"
				+ ((Shop) items.get(position)).getCommentNum() + "）");
		
		String d = "";

		d = ((Shop) items.get(position)).getDistance();
		
		// An empty distance hides the distance row; a null value would make equals throw.
		if (!d.equals("")) {
			holder.distanceLayout.setVisibility(View.VISIBLE);
			Double distance=0.0;
			distance = Double.valueOf(d);
			
			// Formats to one decimal place with a leading digit kept; for example, "3.456" shows
			// "距离3.5km" and "0.26" shows "距离0.3km".
			DecimalFormat df = new DecimalFormat("#0.0");
			
			holder.distanceView.setText("距离"
					+ df.format(distance) + "km");
		}else{
			holder.distanceLayout.setVisibility(View.GONE);
		}
		

		// The placeholder is set first so that a recycled row does not show the previous shop's
		// logo while this one loads.
		holder.logoView.setImageResource(R.drawable.logo_none);

		// 获取图片http地址
		String url = ((Shop) items.get(position)).getPic();
		// 获取imageView的目标大小
		int targetWidth = holder.logoView.getLayoutParams().width;
		int targetHeight = holder.logoView.getLayoutParams().height;
		// 判断缓存中是否存在该图片

		Bitmap bitmap = BitmapCache.getInstance().get(url);
		if (bitmap != null) {
			holder.logoView.setImageBitmap(bitmap);
		} else {
			// 判断文件中是否存在该图片(是否使用异步）
			
			Bitmap fileBitmap = BitmapUtils.loadBitmap(context, StorageUtils
					.getInstance().getFileName(url), "");
			if (fileBitmap != null) {
				holder.logoView.setImageBitmap(fileBitmap);
			}else{
				// Reached only when both the memory cache and the file miss.
				new LogoLoadTask(holder, position, holder.logoView, context,
						targetWidth, targetHeight).execute(new String[]{url});
			}
			
		}

		// A new listener is created on every bind and captures the current position.
		holder.rootLayout.setOnClickListener(new ShopClickListener(
				this, position));
		return convertView;
	}

	/**
	 * Downloads the logo on a background thread and applies it on the UI thread, holding the view
	 * and context weakly.
	 */
	class LogoLoadTask extends AsyncTask {
		private String imageUrl;
		private final WeakReference imageViewRef;
		private WeakReference contextRef;
		private int targetWidth;
		private int targetHeight;
		private ShopViewHolder holder;
		private final int position;

		public LogoLoadTask(ShopViewHolder holder, int position,
				ImageView imageView, Context context, int targetWidth,
				int targetHeight) {

			this.imageViewRef = new WeakReference(imageView);
			this.contextRef = new WeakReference(context);
			this.targetHeight = targetHeight;
			this.targetWidth = targetWidth;
			this.holder = holder;
			this.position = position;

		}

		@Override
		protected Object doInBackground(Object... params) {
			return downloadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object bitmap) {
			this.showBitmap((Bitmap) bitmap);
		}

		/**
		 * Returns null for a non-200 status or for any exception.
		 */
		protected Bitmap downloadBitmap(String... params) {
			imageUrl = params[0];
			Bitmap bitmap = null;
			HttpClient client = new DefaultHttpClient();
			HttpGet getMethod = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(getMethod);
				final int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == HttpStatus.SC_OK) {

					HttpEntity entity = null;

					entity = response.getEntity();

					byte[] bytes = null;

					bytes = EntityUtils.toByteArray(entity);

					bitmap = BitmapUtils.decodeBitmapFromBytes(bytes,
							targetWidth, targetHeight, true);
				}

			} catch (Exception e) {

				e.printStackTrace();

			}

			return bitmap;
		}

		protected void showBitmap(Bitmap bitmap) {

			super.onPostExecute(bitmap);

			// 判断bitmap是否存在
			if (bitmap != null) {
				// 获取imageView实例
				ImageView imageView = null;
				Context context = null;
				imageView = (ImageView) imageViewRef.get();
				context = (Context) contextRef.get();
				// 判断当前的tag是否与其匹配
				if (holder.position == position && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
				// 存入缓存
				if (context != null) {
					BitmapCache.getInstance().put(imageUrl, bitmap);
					
					// 存入文件
					BitmapUtils.saveBitmap(bitmap, "", StorageUtils
							.getInstance().getFileName(imageUrl), context);
					 
				}

			}

		}

	}

	private class ShopViewHolder {
		public RatingBar ratingBar;
		public RelativeLayout rootLayout;
		public XCRoundRectImageView logoView;
		// 店铺名称
		public TextView nameView;
		public TextView orderView;
		public TextView shopView;
		public TextView certifiedView;
		public TextView numView;
		// 详细地址
		public TextView addressView;
		public TextView distanceView;

		private LinearLayout distanceLayout;

		private int position;

	}
}
