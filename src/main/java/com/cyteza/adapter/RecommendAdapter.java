/*
 * Binds a list of Banner items into recommend_item rows that show a title, a content text and an
 * image. The image comes from the shared BitmapCache when the URL is already there. Otherwise a
 * LoadRecommendImageTask downloads it over HTTP on a background thread and decodes it to the
 * ImageView's layout size. Back on the main thread, the task sets the bitmap only if the row's
 * holder still points at the same position, then puts the bitmap in the cache. The holder's index
 * is the shared state that ties a recycled row to the task started for it.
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
import com.cyteza.image.BitmapCache;
import com.cyteza.image.BitmapUtils;
import com.cyteza.model.Banner;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RecommendAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements getView casts to Banner, so any other element type fails with
	 * ClassCastException while binding.
	 */
	private List items;
	private Context context;

	public RecommendAdapter(List items, Context context) {
		super();
		this.items = items;
		this.context = context;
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
		RecommendViewHolder holder;

		// Views are looked up only for a freshly inflated row; the holder in the tag lets recycled
		// rows skip findViewById.
		if (convertView == null) {
			holder = new RecommendViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recommend_item, null);
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_root);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}
		// Records which position this row now shows; a finished image task compares against it to
		// drop results meant for an earlier item.
		holder.index = position;

		String url = ((Banner) items.get(position)).getImage();
		holder.titleView.setText(((Banner) items.get(position)).getTitle());
		holder.contentView.setText(((Banner) items.get(position)).getContent());
		// The placeholder goes in first so a recycled row does not keep showing the previous
		// item's picture while the new one loads.
		holder.imageView.setImageResource(R.drawable.logo_none);
		// The raw layout-param width and height become the decode target size, so a match_parent
		// or wrap_content size arrives as its negative constant.
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.imageView
				.getLayoutParams();
		Bitmap bitmap = BitmapCache.getInstance().get(url);
		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			// Each cache miss starts its own task, so rebinding a row whose image has not yet
			// arrived starts another download of the same URL.
			LoadRecommendImageTask task = new LoadRecommendImageTask(holder,
					position, holder.imageView, context,
					layoutParams.width, layoutParams.height);
			task.execute(url);
		}
		return convertView;
	}

	private class RecommendViewHolder {
		public RelativeLayout rootLayout;
		public ImageView imageView;
		public TextView titleView;
		public TextView contentView;
		private int index;
	}

	class LoadRecommendImageTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * Weak references let the view and context be collected if the task outlives them;
		 * applyBitmap checks both for null.
		 */
		private final WeakReference imageViewRef;
		private WeakReference contextRef;
		private String url;
		private RecommendViewHolder holder;
		private int width;
		private int height;
		private final int position;

		public LoadRecommendImageTask(RecommendViewHolder holder, int position,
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
		 * Runs on the background thread and keeps the URL for caching later; any status other than
		 * 200, or any exception, leaves the result null.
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
					// The last argument is false here, while ShopAdapter's task passes true for
					// the same decode call.
					bitmap = BitmapUtils.decodeBitmapFromBytes(bytes, width,
							height, false);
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
				// Skips the view when the holder has been rebound to another position, but the
				// bitmap is still cached below for later binds.
				if (holder.index == position) {
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
				// The bitmap is cached only while the context is still reachable.
				if (context != null) {
					BitmapCache.getInstance().put(url, bitmap);
				}
			}
		}

	}

}
