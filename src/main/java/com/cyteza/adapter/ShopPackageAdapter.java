/*
 * Lists shop packages from Comment items. Each row shows a name, a price or discount text, a
 * divider and a logo. The logo is looked up in the in-memory BitmapCache and is otherwise
 * downloaded by an ImageLoadTask. The task shows the logo only if the row still shows the same
 * position, and stores it only in memory, not in a file. Tapping a row opens the package detail
 * through ShopPackageClickListener, which is given this adapter and the position.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.model.Comment;
import com.cyteza.image.BitmapCache;
import com.cyteza.image.BitmapUtils;
import com.cyteza.widget.XCRoundRectImageView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ShopPackageAdapter extends BaseAdapter {
	Context context;
	List items = null;
	private LayoutInflater inflater;

	public ShopPackageAdapter(List items, Context context, LayoutInflater inflater) {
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

		// Only a new row is inflated and given a holder. A recycled row reuses the holder kept in
		// its tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_shop_package_items, null);
			holder.rootView = (RelativeLayout) convertView.findViewById(R.id.rl_root);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			holder.lineView = (ImageView) convertView.findViewById(R.id.iv_line);
			holder.bottomLineView = (ImageView) convertView.findViewById(R.id.iv_line_bottom);
			holder.logoView = (XCRoundRectImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Records which position this row now shows, so a download started for an earlier position
		// does not overwrite it.
		holder.position = position;
		holder.nameView.setText(((Comment) items.get(position)).getName());

		int type = ((Comment) items.get(position)).getType();
		// Types 1 and 2 both show the price rounded to a whole number after the currency sign.
		// Math.rint rounds halves to the even neighbour, so "12.5" shows 12 and "13.5" shows 14. A
		// null or non-numeric price makes parseDouble throw. Any other type shows the discount
		// text instead.
		if (type == 1) {
			int price = (int) Math.rint(Double.parseDouble(((Comment) items.get(position)).getPrice()));
			holder.priceView.setText("￥" + price);
		} else if (type == 2) {
			int price = (int) Math.rint(Double.parseDouble(((Comment) items.get(position)).getPrice()));
			holder.priceView.setText("￥" + price);
		} else {
			holder.priceView.setText(((Comment) items.get(position)).getDiscountInfo());
		}

		// The last row hides the inner divider and shows the bottom line. For example, with 5
		// items that is position 4. Both branches set both views, because a recycled row may carry
		// the other state.
		if (position == items.size() - 1) {
			holder.lineView.setVisibility(View.GONE);
			holder.bottomLineView.setVisibility(View.VISIBLE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
			holder.bottomLineView.setVisibility(View.GONE);
		}
		// Resets the logo to the default drawable so a recycled row does not keep the previous
		// row's logo while this one loads.
		holder.logoView.setImageResource(R.drawable.iv_shop_logo);
		
		String logoUrl = ((Comment) items.get(position)).getPic();
		RelativeLayout.LayoutParams logoLp = (RelativeLayout.LayoutParams) holder.logoView.getLayoutParams();
		Bitmap bitmap = BitmapCache.getInstance().get(logoUrl);

		if (bitmap != null) {
			holder.logoView.setImageBitmap(bitmap);
		} else {
			// On a cache miss a new download starts on every getView, because this adapter has no
			// file lookup.
			new ImageLoadTask(holder, position, holder.logoView, context, logoLp.width, logoLp.height)
					.execute(new String[] { logoUrl });
		}
		
		holder.rootView.setOnClickListener(new ShopPackageClickListener(this,position));

		return convertView;
	}

	/**
	 * Downloads one logo in the background, decodes it to the target width and height, and hands
	 * the result to showBitmap on the main thread.
	 */
	class ImageLoadTask extends AsyncTask {

		private String url;
		/**
		 * Weak references let the view and the context be collected while the download is still
		 * running. A cleared reference only skips the display or the caching step.
		 */
		private final WeakReference imageViewRef;
		private WeakReference contextRef;
		private int width;
		private int height;
		private ViewHolder holder;

		private final int position;

		public ImageLoadTask(final ViewHolder holder, final int position, ImageView imageView, Context context,
				int width, int height) {
			imageViewRef = new WeakReference(imageView);
			contextRef = new WeakReference(context);
			this.height = height;
			this.width = width;
			this.holder = holder;
			this.position = position;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			showBitmap(bitmap);
		}

		/**
		 * Returns the decoded bitmap only for an HTTP 200 response. It returns null for any other
		 * status or for any exception.
		 */
		protected Bitmap loadBitmap(String... values) {

			url = values[0];

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(values[0]);

			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] bytes = EntityUtils.toByteArray(httpEntity);

					Bitmap bitmap = BitmapUtils.decodeBitmapFromBytes(bytes, width, height, true);

					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void showBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			if (bitmap != null) {
				ImageView imageView = (ImageView) imageViewRef.get();
				Context context = (Context) contextRef.get();

				// A row recycled for another position does not get this bitmap, but the bitmap is
				// still cached below when the context is alive.
				if (holder.position == position) {
					if (imageView != null)
						imageView.setImageBitmap(bitmap);
				}
				if (context != null)
					BitmapCache.getInstance().put(url, bitmap);
			}
		}
	}

	/**
	 * Holds a row's views so they are found only once. The position field is rewritten on every
	 * getView.
	 */
	private class ViewHolder {
		public RelativeLayout rootView;
		public TextView nameView;
		public TextView priceView;
		public ImageView lineView;
		public ImageView bottomLineView;
		public XCRoundRectImageView logoView;

		private int position;
	}

}
