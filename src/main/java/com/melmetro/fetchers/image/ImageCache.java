package com.melmetro.fetchers.image;

import android.graphics.Bitmap;
import androidx.collection.LruCache;

public class ImageCache {

    /**
     * The in memory cache of Bitmap objects.  Size values are determined by the
     * number of bytes consumed by the bitmap objects.
     */
	private LruCache<String, Bitmap> bitmapsByKey = null;
	
	/**
	 * The limit is in bytes of bitmap memory, not in number of entries.
	 */
	public ImageCache(int desiredCacheSizeInBytes) {
		this.setMaxSize(desiredCacheSizeInBytes);
	}
	
	/**
	 * After destroy the cache stays disabled: lookups return null and setImage returns false until
	 * setMaxSize builds a new LruCache.
	 */
	public void destroy() {
		if (this.bitmapsByKey != null) {
			this.bitmapsByKey.evictAll();
			this.bitmapsByKey = null;
		}
	}

	public void clear() {
		if (this.bitmapsByKey != null) {
			this.bitmapsByKey.evictAll();
		}
	}
	
	private int getBitmapByteCount(Bitmap bitmap) {
		// Row bytes times height, so a 100x100 ARGB_8888 bitmap counts 400*100 = 40000 bytes.
		return bitmap == null ? 0 : (bitmap.getRowBytes()*bitmap.getHeight());
	}
	
	/**
	 * Replaces the whole cache, so every entry held before is dropped, not resized.
	 */
	public void setMaxSize(int maxCacheSizeInBytes) {
        this.bitmapsByKey = new LruCache<String, Bitmap>(maxCacheSizeInBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The cache size will be measured in bytes rather than number of items.
                return getBitmapByteCount(value); 
            }
        };
	}
	
	/**
	 * Returns a bitmap from the cache if one exists.
	 */
    public Bitmap imageForKey(String key) {
		Bitmap b = null;
		if (this.bitmapsByKey != null && key != null) {
			b = this.bitmapsByKey.get(key);
		}
		return b;
	}

    /**
     * Adds a bitmap to the cache. Adding a bitmap with a given key 
     * will remove the object at that key if it is already 
     * in the cache.
     * 
     * @param key - The key for the image
     * @param bitmap - The bitmap to add to the cache
     * 
     * @return True if the bitmap was successfully added to the cache, false
     * otherwise.
     */
	public boolean setImage(String key, Bitmap bitmap) {
		boolean stored = false;
		if (this.bitmapsByKey != null && key != null && bitmap != null) {
			int byteCount = this.getBitmapByteCount(bitmap);
			// Do not store bitmaps that are larger than the current cache size.
			if (byteCount > 0 && byteCount <= this.getMaxSizeOfCache()) {
				this.bitmapsByKey.put(key,  bitmap);
				stored = true;
			}
		}
		return stored;
	}
	
	public int getSizeOfCache() {
		// This is the summed byte size reported by sizeOf, not the entry count.
		return this.bitmapsByKey == null ? 0 : this.bitmapsByKey.size();
	}
	
	public int getMaxSizeOfCache() {
		return this.bitmapsByKey == null ? 0 : this.bitmapsByKey.maxSize();
	}
	
	public boolean containsKey(String key) {
		// Calls get, so asking counts as a use and moves the entry to the recently used end.
		return (this.bitmapsByKey != null) && (this.bitmapsByKey.get(key) != null);
	}

}
