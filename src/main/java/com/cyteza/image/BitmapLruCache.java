package com.cyteza.image;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache {
	final BitmapCache owner;
	
	BitmapLruCache(BitmapCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}
    
    /**
     * Measure the size for each entry. 
     * @param key, The key of the entry.
     * @param value, The bitmap of the entry.
     */
	@Override
    protected int sizeOf(Object key, Object value) {
        return byteSizeOf((String) key, (Bitmap) value) ;
    }
    
	/** 
	 * Measure the size by bytes.
	 * @param key, The key of the bitmap.
	 * @param bitmap, The bitmap.
	 */
	protected int byteSizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
