package com.cyteza.image;

import android.util.LruCache;

class StringLruCache extends LruCache {
	final StringCache owner;
	
	StringLruCache(StringCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}
    
    /** Measure the size for each entry. 
     * @param key, The key of the entry.
     * @param value, The string value of the entry.
     */
	@Override
    protected int sizeOf(Object key, Object value) {
        return byteSizeOf((String) key, (String) value) ;
    }
    
	protected int byteSizeOf(String key, String value) {
		return value.toString().getBytes().length;
	}
}
