package com.cyteza.image;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {
	private static StorageUtils instance = null;
	public static int counter = 0;

	private StorageUtils() {
	}

	public static StorageUtils getInstance() {
		if (instance == null) {
			instance = new StorageUtils();
		}
		return instance;
	}

	/**
	 * Whether the external storage is mounted or not.
	 * 
	 * @return True if sdcard mounted, false otherwise.
	 */
	public boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Get the path of external storage.
	 * 
	 * @return The path of the external storage.
	 */
	public String getExternalStoragePath() {
		return isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getPath() : null;
	}

	/**
	 * Get the internal storage path.
	 * 
	 * @param context, the context of current application.
	 * @return The internal storage path.
	 */
	public String getFilesDirPath(Context context) {
		return context.getFilesDir().toString();
	}

	/**
	 * Get the name of specified file.
	 * @param url  The URL of the file.
	 * @return The name of file.
	 */
	public String getFileName(String url) {
		String fileName = "";
		if (url != null) {
			fileName = url.substring(url.lastIndexOf("/") + 1);
		} 
		return fileName;
	}
}
