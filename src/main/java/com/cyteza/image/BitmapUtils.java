package com.cyteza.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BitmapUtils {
	/**
	 * Decode the bitmap from byte array. It would reduce the memory consumption
	 * if the inSampleSize  set > 1. 
	 * @param bytes, The data of the bitmap.
	 * @param reqWidth  The image width is expected.
	 * @param reqHeight The image height is expected.
	 * @param crop The decoded bitmap will be cropped to square.
	 * @return The bitmap after scaling or null if anything wrong.
	 */
	public static Bitmap decodeBitmapFromBytes(byte[] bytes, int reqWidth,
			int reqHeight, boolean crop) {
		Bitmap result = null;
		if (crop) {
			// sampled to the requested size first, then cropped
			Bitmap origin = decodeBitmapFromBytes(bytes, reqWidth, reqHeight, false);
			int width = origin.getWidth();
			int height = origin.getHeight();
			if (width > height) {
				result =  Bitmap.createBitmap(origin, (width - height)/2 , 0, height, height);
			} else {
				result =  Bitmap.createBitmap(origin, 0 , (height - width)/2, width, width);
			}
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		}
		
		
		return result;
	}

	/**
	 * Decode the bitmap from drawable resource. It would reduce the memory
	 * consumption if the inSampleSize > 1.
	 * @param resources The resource.
	 * @param resId The resource ID.
	 * @param reqWidth The image width is expected.
	 * @param reqHeight The image height is expected.
	 * @return The bitmap after scaling or null if anything wrong.
	 */
	public static Bitmap decodeBitmapFromResource(Resources resources, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, resId, options);
    }
	
	/**
	 * Calculate the suitable sample size for the image: the smaller of the
	 * rounded height and width ratios.
	 * @param options The option for decoding bitmap.
	 * @param reqWidth The image width is expected.
	 * @param reqHeight The image height is expected.
	 * @return The sample size, 1 if the image is not larger than requested.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int sampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width/ (float) reqWidth);
			return heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		
		return sampleSize;
	}
	
    /**
     * Save the bitmap to the directory. The directory will be created if it does not exist.
     * @param bitmap The bitmap will be saved to sdcard.
     * @param directory The directory the bitmap will be saved.
     * @param fileName The file name of the image.
     * @param context The context of the running activity.
     * @return True if successfully save the bitmap, or false if not.
     */
    public static boolean saveBitmap(Bitmap bitmap, String directory, String fileName, Context context) {
    	boolean flag = false;
    	String path = null;
    	
		try {
			if (StorageUtils.getInstance().isExternalStorageMounted()) {
				path = StorageUtils.getInstance().getExternalStoragePath() + ((directory == null || !directory.startsWith("/")) ? "/" + directory : directory);
			} else {
				path = StorageUtils.getInstance().getFilesDirPath(context) + ((directory == null || !directory.startsWith("/")) ? "/" + directory : directory);
			}
			
			File file = new File(path, fileName);
			if (!file.exists()) {
				File dir = new File(path + "/");
				dir.mkdirs();
			}
			file.createNewFile();	
			
			// the same file, on external storage or under the files dir, that loadBitmap reads
			FileOutputStream fos = new FileOutputStream(file);
			
    		Bitmap.CompressFormat format = (fileName != null && (fileName.contains(".png") || fileName.contains(".PNG"))) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 90, fos);
			fos.flush();
			if (fos != null) {
				fos.close();
			} 
			
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return flag;
    }

    /**
     * Load the bitmap from sdcard.
     * @param context The context of the running activity.
     * @param fileName The file name of the bitmap.
     * @param directory The directory the bitmap would be loaded.
     * @return The loaded bitmap or null if anything wrong.
     */
    public static Bitmap loadBitmap(Context context, String fileName, String directory) {
    	Bitmap bitmap = null;
    	String path = null;
    	
    	try {
    		if (fileName != null) {
    			if (StorageUtils.getInstance().isExternalStorageMounted()) {
    				path = StorageUtils.getInstance().getExternalStoragePath() + ((directory == null || !directory.startsWith("/")) ? "/" + directory : directory);
    			} else {
    				path =  StorageUtils.getInstance().getFilesDirPath(context) + ((directory == null || !directory.startsWith("/")) ? "/" + directory : directory);
    			}
	    	
	    		File file = new File(path, fileName);
		    	if (file.exists()) {
		    		FileInputStream fis = new FileInputStream(file);
		    		bitmap = BitmapFactory.decodeStream(fis);
		    		fis.close();
		    	}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
    }
}
