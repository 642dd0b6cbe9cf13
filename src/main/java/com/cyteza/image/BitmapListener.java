/*
 * Callback that receives a decoded bitmap together with the view it targets.
 */
package com.cyteza.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapListener {
	public void onBitmapLoaded(ImageView imageView, Bitmap bitmap);
}
