package com.cyteza.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * This class is used to cache the bitmaps in a {@link LruCache}.
 * It uses an eighth of the maximum heap memory as the size of cache. It 
 * is declared as a singleton class.
 * @see LruCache
 */
@SuppressLint("NewApi")
public class BitmapCache {
	private static BitmapCache instance;
	private static LruCache cache;

	private BitmapCache() {
		final int maxMemory = ((int) Runtime.getRuntime().maxMemory()) / 8;
		cache = new BitmapLruCache(this, maxMemory);
	}

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * Put the key and bitmap pair to cache. If the key exists in the cache,
	 * then do nothing.
	 * 
	 * @param key
	 *            The string as the key.
	 * @param bitmap
	 *            The bitmap as its value.
	 */
	public void put(String key, Bitmap bitmap) {
		if (get(key) == null) {
			cache.put(key, bitmap);
		}
	}

	/**
	 * Remove the pair with specified key.
	 * 
	 * @param key
	 */
	public void remove(String key) {
		if (get(key) != null) {
			cache.remove(key);
		}
	}

	/**
	 * Get bitmap from cache with specified key.
	 * 
	 * @param key
	 *            The key of bitmap.
	 * @return The bitmap or null if the key does not exist in the map.
	 */
	public Bitmap get(String key) {
		return (Bitmap) cache.get(key);
	}
}
