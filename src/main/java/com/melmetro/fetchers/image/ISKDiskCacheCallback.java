/*
 * Receives the bytes read from a disk cache for an object key.
 */
package com.melmetro.fetchers.image;

public interface ISKDiskCacheCallback {
	
	void onBytesReadFromDiskCache(String objectKey, byte[] data);
}
