package com.cyteza.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Load bitmap from the http or https URL. The image would further be scaled to the specified size and further crop to square if needed.
 * @param ... The URL of the image will be downloaded.
 * @return The bitmap.
 */
public class BitmapDownloadTask extends AsyncTask {
	private final WeakReference imageViewRef; 
	private final WeakReference contextRef;
	private int reqWidth;             // Required width of the bitmap.
	private int reqHeight;            // Required height of the bitmap.
	private boolean square;           // Indicator, if it is true, the bitmap would be cropped to square.
	private String url; 
	private String defaultFolder = "image";
	
	/**
	 * Constructor of BitmapDownloadTask.
	 * @param imageView The ImageView that the bitmap would be set.
	 * @param context Context of runtime environment, it is used for file access.
	 * @param reqWidth The required bitmap width.
	 * @param reqHeight The required bitmap height.
	 * @param square Whether to crop the bitmap square or not.
	 */
	public BitmapDownloadTask(ImageView imageView, Context context, int reqWidth, int reqHeight, boolean square) {
		imageViewRef = new WeakReference<ImageView>(imageView);
		contextRef = new WeakReference<Context>(context);
		this.square = square;
		this.reqHeight = reqHeight;
		this.reqWidth = reqWidth;
	}
	
	/**
	 * Download bitmap
	 */
	@Override
	protected Object doInBackground(Object... url) {
		// execute may be given a String[] or the URL alone
		return downloadBitmap((String) url[0]);
	}
	
	/**
	 * Set bitmap
	 */
	@Override
	protected void onPostExecute(Object o) {
		showBitmap((Bitmap) o);
	}
	
	protected Bitmap downloadBitmap(String...strUrl) {
		Bitmap bitmap = null;
		this.url = strUrl[0];
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(strUrl[0]);
		HttpResponse response; 
		try {
			response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
			    byte[] data = EntityUtils.toByteArray(httpEntity);
			    bitmap = BitmapUtils.decodeBitmapFromBytes(data, reqWidth, reqHeight, square);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	protected void showBitmap(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		
		if (bitmap != null) {
			ImageView imageView = (ImageView) imageViewRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
			
			// Add the bitmap to cache. 
			if (contextRef.get() != null) {
				BitmapCache.getInstance().put(this.url, bitmap);
			}
		}
	}
}
