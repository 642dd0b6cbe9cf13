package com.cyteza.image;

import android.annotation.SuppressLint;
import android.util.LruCache;

/**
 * This class is used to cache the {@link String} data in a {@link LruCache}.
 * It uses an eighth of the maximum heap memory as the size of cache. It 
 * is declared as a singleton class.
 * @see LruCache
 */
@SuppressLint("NewApi")
public class StringCache {
	private static StringCache instance;
	private static LruCache cache;

	private StringCache() {
		final int maxMemory = ((int) Runtime.getRuntime().maxMemory()) / 8;
		cache = new StringLruCache(this, maxMemory);
	}

	public static StringCache getInstance() {
		if (instance == null) {
			instance = new StringCache();
		}
		return instance;
	}

	/**
	 * Put the key and value pair to cache. If either is null or the key
	 * exists in the cache, then do nothing.
	 * 
	 * @param key
	 *            The string as the key.
	 * @param value
	 *            The string as its value.
	 */
	public void put(String key, String value) {
		if (key != null && value != null && get(key) == null) {
			cache.put(key, value);
		}
	}

	/**
	 * Get string from cache with specified key.
	 * 
	 * @param key
	 *            The key of the string.
	 * @return The string or null if the key does not exist in the map.
	 */
	public String get(String key) {
		return (String) cache.get(key);
	}
}
