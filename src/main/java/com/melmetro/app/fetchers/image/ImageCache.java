package com.melmetro.app.fetchers.image;

import android.graphics.Bitmap;
import androidx.collection.LruCache;

/**
 * Caches images based on their keys.  Evicts images when memory is full.
 */
public class ImageCache 
{
	/** The LRU cache of images by key. */
	private LruCache<String, Bitmap> bitmapsByKey = null;

	/**
	 * Constructor.
	 * @param newMaxSizeBytes The initial max size in bytes
	 */
	public ImageCache(int newMaxSizeBytes)
	{
		setMaxSize(newMaxSizeBytes);
	}
	
	/**
	 * Destroys the cache.
	 */
	public void destroy()
	{
		if (bitmapsByKey != null)
		{
			bitmapsByKey.evictAll();
			// After destroy, every lookup returns null and every insert returns false until
			// setMaxSize is called.
			bitmapsByKey = null;
		}
	}
	
	/**
	 * Evicts all entries from the cache.
	 */
	public void clear()
	{
		if (bitmapsByKey != null)
		{
			bitmapsByKey.evictAll();
		}
	}
	
	/**
	 * Gets the size of the specified bitmap.  Will return 0 for an invalid bitmap.
	 * @param bitmap The bitmap whose size to get.
	 * @return The size in bytes.
	 */
	private int getBitmapByteCount(Bitmap bitmap)
	{
		int byteCount = 0;

		if (bitmap != null)
		{
			// Row bytes times height gives the pixel buffer size, e.g. 400 bytes per row times 300
			// rows is 120000.
			byteCount = bitmap.getRowBytes() * bitmap.getHeight();
		}

		return byteCount;
	}

	/**
	 * Modifies the max size of the cache.
	 * @param newMaxSizeBytes The new size in bytes to set the cache to.
	 */
	public void setMaxSize(int newMaxSizeBytes)
	{
		// Replacing the cache drops every entry held so far; sizes are counted in bytes, not in
		// entries.
		bitmapsByKey = new LruCache<String, Bitmap>(newMaxSizeBytes)
				{
					@Override
					protected int sizeOf(String key, Bitmap bitmap)
					{
						return getBitmapByteCount(bitmap);
					}
				};
	}
	
	/**
	 * Checks the cache for an image by the given key, and returns it if it can be found or null otherwise.
	 * 
	 * @param key The key of the image to be retrieved.
	 * @return The bitmap for the image, or null if an image by the given key can't be found in the cache.
	 */
	public Bitmap imageForKey(String key) 
	{
		Bitmap bitmap = null;
		if (bitmapsByKey != null && key != null)
		{
			bitmap = bitmapsByKey.get(key);
		}
		return bitmap;
	}

	/**
	 * Adds an image to the cache using the given key.
	 * 
	 * @param key The key to reference the image.
	 * @param bitmap The image to cache.
	 * 
	 * @return true when setting the image in the cache succeeds, false otherwise.
	 */
	public boolean setImage(String key, Bitmap bitmap) 
	{
		boolean inserted = false;
		if (bitmapsByKey != null && key != null && bitmap != null)
		{
			int bitmapSize = getBitmapByteCount(bitmap);
			// Zero-sized bitmaps and bitmaps larger than the whole cache are rejected, so a single
			// put never has to evict everything.
			if (bitmapSize > 0 && bitmapSize <= getMaxSizeOfCache()) 
			{
				bitmapsByKey.put(key, bitmap);
				inserted = true;
			}
		}
		return inserted;
	}
	
	/**
	 * Gets the total size of the cache in bytes.
	 */
	public int getSizeOfCache()
	{
		// This is the summed byte size of the entries, as computed by sizeOf.
		return (bitmapsByKey == null) ? 0 : bitmapsByKey.size();
	}
	
	private int getMaxSizeOfCache()
	{
		return (bitmapsByKey == null) ? 0 : bitmapsByKey.maxSize();
	}

}
