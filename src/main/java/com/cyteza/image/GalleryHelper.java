/*
 * Lists image paths from the external media store, groups them by parent folder, and decodes
 * square thumbnails off the UI thread. groupImagesByFolder builds on queryImagePaths and
 * getFolderName. loadThumbnail runs a ThumbnailTask that samples each file with decodeSampledUri,
 * center-crops it with cropToSquare and passes the result to a BitmapListener. The stored Context
 * serves the query, the input streams and the display lookup.
 */
package com.cyteza.image;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GalleryHelper {
	Context context;

	public GalleryHelper(Context context) {
		this.context = context;
	}

	public List queryImagePaths() {
		// The intent only carries the external images content URI, which getData returns for the
		// query below.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = intent.getData();
		List paths = new ArrayList();

		String[] projections = { MediaStore.Images.Media.DATA };
		// Only the file path column is projected, so each row's path is at index 0.
		Cursor cursor = context.getContentResolver().query(uri, projections, null, null, null);
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			try {
				File file = new File(path);
				paths.add(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return paths;
	}

	public List groupImagesByFolder() {
		List list = new ArrayList();
		List images = queryImagePaths();
		List strPaths = new ArrayList();

		if (images != null) {
			// The TreeSet drops duplicate folder names and sorts them, so the result has one entry
			// per folder in natural String order.
			Set set = new TreeSet();
			for (int i = 0; i < images.size(); i++) {
				strPaths.add(getFolderName((String) images.get(i)));
			}

			for (int i = 0; i < strPaths.size(); i++) {
				set.add(strPaths.get(i));
			}

			String[] str = (String[]) set.toArray(new String[0]);
			for (int i = 0; i < str.length; i++) {
				FileTraversal f = new FileTraversal();
				f.folderName = str[i];
				list.add(f);
			}

			// Each folder scans the whole image list and keeps the query order of its paths, so
			// the cost grows with folders times images.
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < images.size(); j++) {
					if (((FileTraversal) list.get(i)).folderName.equals(getFolderName((String) images.get(j)))) {
						((FileTraversal) list.get(i)).filePaths.add((String) images.get(j));
					}
				}
			}
		}
		return list;
	}

	/**
	 * Decode and sample down a bitmap from a file to the requested width and
	 * height.
	 * 
	 * @param uri
	 *            The full path of the desired image
	 * @param reqWidth
	 *            The requested width of the resulting bitmap
	 * @param reqHeight
	 *            The requested height of the resulting bitmap
	 * @return A bitmap sampled down from the original with the same aspect
	 *         ratio
	 */
	public Bitmap decodeSampledUri(Uri uri, int reqWidth, int reqHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// The first pass reads only the dimensions and consumes the stream, so a fresh stream is
		// opened for the real decode.
		options.inJustDecodeBounds = true;
		InputStream is = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, options);
		is.close();

		int heightRatio = (int) Math.ceil((float) options.outHeight / (float) reqHeight);
		int widthRatio = (int) Math.ceil((float)options.outWidth / (float) reqWidth);

		// Sampling applies only when both ratios exceed 1, and it uses the larger one. For
		// example, 4000x3000 with 360x360 requested gives ratios 12 and 9, so inSampleSize is 12.
		// A 300-wide image gives a widthRatio of 1 and decodes at full size.
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
		}
		options.inJustDecodeBounds = false;
		is = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		is.close();
		return bitmap;
	}

	public String getFolderName(String imagePath) {
		// The path needs at least one '/'. For example, "/sdcard/DCIM/a.jpg" splits to "",
		// "sdcard", "DCIM" and "a.jpg", and the method returns "DCIM".
		String[] temp = imagePath.split("/");
		return temp != null ? temp[temp.length - 2] : null;
	}

	public void loadThumbnail(ImageView imageView, BitmapListener listener, String... filePaths) {
		new ThumbnailTask(imageView, listener).execute(filePaths);
	}

	public Bitmap cropToSquare(Bitmap origin) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		// Crops to the shorter side, centered: a 400x300 bitmap yields the 300x300 region starting
		// at x = 50.
		if (width > height) {
			return Bitmap.createBitmap(origin, (width - height)/2 , 0, height, height);
		} else {
			return Bitmap.createBitmap(origin, 0 , (height - width)/2, width, width);
		}
	}
	
	/**
	 * Runs as an inner class so it can use the helper's context and decode methods. The arguments
	 * must be Strings because doInBackground casts them to String[].
	 */
	public class ThumbnailTask extends AsyncTask {
		ImageView imageView;
		BitmapListener listener;
		
		ThumbnailTask(ImageView imageView, BitmapListener listener) {
			this.imageView = imageView;
			this.listener = listener;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return this.decodeFiles((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverBitmap((Bitmap) result);
		}
		
		protected Bitmap decodeFiles(String...files) {
			Bitmap bitmap = null;
			if (files != null) {
				// Each file overwrites the previous result, so only the last decoded path is
				// returned. An IOException stops the loop and keeps the earlier bitmap.
				for (int i = 0; i < files.length; i++) {	
					try {
						WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						float imageWidth = display.getWidth();
						Uri uri = Uri.fromFile(new File(files[i]));
						// The target is a square one third of the display width, e.g. 360 pixels
						// on a 1080-pixel display.
						Bitmap origin = decodeSampledUri(uri, (int) imageWidth / 3, (int) imageWidth / 3);
						bitmap = origin;
						if (origin != null) {
							bitmap = cropToSquare(origin);
						}
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			}	
			return bitmap;
		}
		
		/**
		 * Runs on the UI thread after decoding. A null result, from no files or a failed decode,
		 * never reaches the listener.
		 */
		protected void deliverBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null) {
				listener.onBitmapLoaded(imageView, bitmap);
			}
		}
	}
}
