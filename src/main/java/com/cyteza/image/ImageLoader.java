package com.cyteza.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoader {
	private static Bitmap bitmap = null;

	/**
	 * To load the bitmap of the ImageView. It fetches the bitmap by the following order: 1. From cache; 2. From 
	 * local storage; 3. From network with specified URL.
	 * @param context, the running context.
	 * @param imageView, the ImageView view to display the image.
	 * @param formattedUrl, the URL of the requested image.
	 * @param width, the expected width of the image.
	 * @param height, the expected height of the image. 
	 * @param crop, if the value is true, the image would be cropped. Otherwise, it would not be changed.
	 */
	public static void load(Context context, ImageView imageView, String formattedUrl, int width, int height, boolean crop) {
		String fileName = null;
		BitmapDownloadTask bitmapDownloadTask = null;
		
		bitmap = BitmapCache.getInstance().get(formattedUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			fileName = StorageUtils.getInstance().getFileName(formattedUrl);
		
			bitmap = BitmapUtils.loadBitmap(context, fileName, "");
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				bitmapDownloadTask = new BitmapDownloadTask(imageView, context, width, height, crop);
				bitmapDownloadTask.execute(new String[]{formattedUrl});
			}
		}
	}
}
