/*
 * Thumbnail callback that stores the loaded bitmap in the adapter's bitmaps slot for its position
 * and shows it on the given view, so later binds reuse it.
 */
package com.cyteza.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cyteza.image.BitmapListener;

class ImageFileCallback implements BitmapListener {
	final ImageFileAdapter outerAdapter;
	private final int position;
	
	ImageFileCallback(ImageFileAdapter outerAdapter, int position) {
		this.outerAdapter = outerAdapter;
		this.position = position;
	}
	
	@Override
	public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
		outerAdapter.bitmaps[position] = bitmap;
		imageView.setImageBitmap(bitmap);
	}
}
