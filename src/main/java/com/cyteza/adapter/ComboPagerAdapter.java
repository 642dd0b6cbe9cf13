/*
 * Pages through Option images in a ViewPager. Each page is an image scaled to the full screen
 * width and half that height. instantiateItem inflates a page, shows a placeholder and starts a
 * ComboImageTask. The task downloads the Option's image on a background thread, shows it if the
 * ImageView is still reachable, and stores it in BitmapCache. Pages serve as their own keys, so
 * isViewFromObject compares the view with the object and destroyItem removes it.
 */
package com.cyteza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyteza.R;
import com.cyteza.model.Option;
import com.cyteza.image.BitmapCache;
import com.cyteza.image.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ComboPagerAdapter extends PagerAdapter {

	private Context context;
	private List items;
	private LayoutInflater inflater;
	
	public ComboPagerAdapter(Context context, List items,
			LayoutInflater inflater) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = inflater;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.combo_item, container, false);
		ImageView ivImg = (ImageView) view.findViewById(R.id.iv_img);
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		float width = wm.getDefaultDisplay().getWidth();
		// On a 1080-pixel-wide display the image gets 1080 by 540, a fixed 2:1 shape for every
		// page.
		float height = width / 2;
		ViewGroup.LayoutParams lp = ivImg.getLayoutParams();
		lp.width = (int) width;
		lp.height = (int) height;
		ivImg.setLayoutParams(lp);
		// The placeholder stays until the download completes, and remains if the download fails.
		ivImg.setImageResource(R.drawable.iv_combo_order);
		ComboImageTask imageTask = new ComboImageTask(position, ivImg, context, (int) width,
				(int) height);
		imageTask.execute(new String[]{((Option) items.get(position)).getImage()});
		((ViewPager)container).addView( view, 0 );
		return view;
	}
	
	/**
	 * Holds only weak references to the view and context, so a pending download does not keep them
	 * alive after the page is destroyed.
	 */
	class  ComboImageTask extends AsyncTask {

		private String imageUrl;

		private final WeakReference imageViewRef;
		
		private WeakReference contextRef;

		private int height;
		
		private int width;

		private final int position;
		
		@Override
		protected Object doInBackground(Object... arg0) {
			
			return loadBitmap((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			
			displayBitmap((Bitmap) result);
		}
		
		public ComboImageTask(int position,ImageView imageView, Context context, int width, int height) {

			imageViewRef = new WeakReference(imageView);
			contextRef = new WeakReference(context);
			this.height = height;
			this.width = width;
			this.position = position;
		}

		/**
		 * Runs off the UI thread. A non-200 status or any exception gives null.
		 */
		protected Bitmap loadBitmap(String... params) {
			imageUrl = params[0];
			Bitmap bitmap = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(request);
				// 若状态码为200，即OK请求成功、
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 读取服务器返回的输入流，读写图片
					byte[] data = EntityUtils.toByteArray(httpResponse
							.getEntity());
					bitmap = BitmapUtils.decodeBitmapFromBytes(data, width,
							height, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		/**
		 * Called on the UI thread with the download result. A null result changes nothing.
		 */
		protected void displayBitmap(Bitmap result) {
			super.onPostExecute(result);
			
			if (result != null) {

				ImageView imageView = (ImageView) imageViewRef.get();

				Context context = (Context) contextRef.get();
			
				if (imageView != null) {
					imageView.setImageBitmap(result);
				}
				
				// Caching is skipped when the context has been collected; otherwise the bitmap is
				// keyed by its image URL.
				if (context != null) {

					BitmapCache cache = BitmapCache.getInstance();
		
					cache.put(imageUrl, result);
				}				
			}

		}
	}

}
