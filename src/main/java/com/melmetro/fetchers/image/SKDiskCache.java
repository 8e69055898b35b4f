/*
 * Stores byte arrays in a DiskLruCache with one value per key, under a "sk_disk_cache"
 * subdirectory of the internal or external cache dir. open() must be called first: it raises a
 * starting flag and opens the cache on AsyncTask's thread pool, and every internal read, write or
 * remove blocks in waitForDiskCache until that flag clears, doing nothing if opening failed. The
 * public add, get and remove methods queue AsyncTasks on the parallel THREAD_POOL_EXECUTOR, so
 * their order is not fixed. Reads report through a weakly held callback on the main thread.
 */
package com.melmetro.fetchers.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * This provides a simple interface for storing and retrieving bytes on disk. 
 * Disk operations run in the background via executeOnExecutor.
 *
 */
public class SKDiskCache {
	/**
	 * Passed to DiskLruCache.open; a different version makes DiskLruCache discard the existing
	 * entries.
	 */
	private static final int APP_VERSION = 1;
	private static final int IO_BUFFER_SIZE = 1024;
	private static final String DISK_CACHE_SUBDIR = "sk_disk_cache";
	/**
	 * With one value per entry, only index 0 is used by newOutputStream, getLength and
	 * getInputStream.
	 */
	private static final int VALUE_COUNT = 1;
	/**
	 * Read when the cache opens; setMaxSize goes to the live cache instead once it exists.
	 */
	private long diskCacheSize;
	private boolean useSdCardForDiskCache; // when true and external storage is mounted, the external cache dir is used
	private Context context;
	
	private DiskLruCache mDiskLruCache;
	private final Object mDiskCacheLock = new Object();
	/**
	 * Guarded by mDiskCacheLock; true from open() until the init task finishes.
	 */
	private boolean mDiskCacheStarting = false;
	
    public SKDiskCache(Context ctx, long size) {
    	super();
    	
    	diskCacheSize = size;
    	context = ctx;
	}
    
    /**
     * setUseSdCardForDiskCache takes effect only if called before this.
     */
    public void open() {
    	String cachePath = context.getCacheDir().getPath();
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && useSdCardForDiskCache) {
    		cachePath = context.getExternalCacheDir().getPath();
    	}
    	
		File cacheDir = new File(cachePath + File.separator + DISK_CACHE_SUBDIR);
    	synchronized (mDiskCacheLock) {
    		// Set before the task is queued, so operations queued right after open() wait even if
    		// the init task has not started.
    		mDiskCacheStarting = true;
    	}
    	executeTask(new InitDiskCacheTask(), cacheDir);
    }
    
    public void addBytesToCache(String key, byte[] bytes) {
    	// A null key or byte array is dropped without error.
    	if (key != null && bytes != null) {
    		executeTask(new AddBytesToCacheTask(key, bytes));
    	}
    }
    
    public void getBytesFromCache(String key, ISKDiskCacheCallback callback) {
    	// With a null key or callback nothing is queued and no callback ever fires.
    	if (key != null && callback != null) {
    		executeTask(new GetBytesFromCacheTask(key, callback));
    	}
    }
    
    public void removeBytesFromCache(String key) {
    	if (key != null) {
    		executeTask(new RemoveBytesFromCacheTask(key));
    	}
    }
    
    public void setMaxSize(long maxSize) {
    	if (mDiskLruCache != null) {
    		mDiskLruCache.setMaxSize(maxSize);
    	} else {
    		diskCacheSize = maxSize;
    	}
    }
    
    public void setUseSdCardForDiskCache(boolean value) {
    	useSdCardForDiskCache = value;
    }
    
    private void executeTask(AsyncTask task) {
    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void executeTask(InitDiskCacheTask task, File file) {
    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[] {file});
    }
	
	/*
	 * Translate the key in a filesystem friendly format.
	 */
	private String translateKey(String string) {
		 String key = string.replaceAll("[^a-zA-Z0-9_-]", "_");
	     return key;
	}
    
    /*
     * Async Tasks to perform disk cache IO off the main thread.
     */
    
    class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
    	/**
    	 * The finally block clears the flag and notifies even when open fails, so waiting
    	 * operations wake and then find a null cache.
    	 */
    	@Override
		protected Void doInBackground(File... params) {
			try {
				File cacheDir = params[0];
				mDiskLruCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				synchronized (mDiskCacheLock) {
					mDiskCacheStarting = false;
					mDiskCacheLock.notifyAll();
				}
			} 
			
			return null;
		}
	}
    
    /**
     * Holds the caller's array itself, so changes made to it before the task runs alter what is
     * written.
     */
    class AddBytesToCacheTask extends AsyncTask<Object, Void, Void> {
    	private String key;
    	private byte[] bytes;
    	
    	public AddBytesToCacheTask(String key, byte[] bytes) {
			this.key = key;
			this.bytes = bytes;
		}
		@Override
		protected Void doInBackground(Object... params) {
			addBytesToCacheInternal(key, bytes);
			return null;
		}
    }
    
    class GetBytesFromCacheTask extends AsyncTask<Object, Void, byte[]> {
    	private String key;
    	/**
    	 * Held weakly so a pending read does not keep the callback alive; if it is collected, the
    	 * result is dropped.
    	 */
    	private WeakReference<ISKDiskCacheCallback> callback;

		public GetBytesFromCacheTask(String key, ISKDiskCacheCallback callback) {
			this.key = key;
			this.callback = new WeakReference<ISKDiskCacheCallback>(callback);
		}

		@Override
		protected byte[] doInBackground(Object... params) {
			return getBytesFromCacheInternal(key);
		}
		
		@Override
		protected void onPostExecute(byte[] result) {
			// onPostExecute runs on the main thread, so the callback may touch the UI.
			ISKDiskCacheCallback cacheCallback = callback.get();
			if (cacheCallback != null) {
				cacheCallback.onBytesReadFromDiskCache(key, result);
			}
		}
    }
    
    class RemoveBytesFromCacheTask extends AsyncTask<Object, Void, Void> {
    	private String key;

		public RemoveBytesFromCacheTask(String key) {
			this.key = key;
		}
    	
		@Override
		protected Void doInBackground(Object... params) {
			removeBytesFromCacheInternal(key);
			return null;
		}
    }
    
    /*
     * Internal methods to do actual disk cache access.
     */
    
    private void waitForDiskCache() {
    	// The loop re-checks the flag after each wakeup; on interrupt it restores the interrupt
    	// status and returns early, before the cache may be ready.
    	synchronized (mDiskCacheLock) {
    		while (mDiskCacheStarting) {
    			try {
    				mDiskCacheLock.wait();
    			} catch (InterruptedException e) {
    				Thread.currentThread().interrupt();
    				return;
    			}
    		}
    	}
    }
    
    public void addBytesToCacheInternal(String key, byte[] bytes) {
    	waitForDiskCache();
    	OutputStream out = null;
    	DiskLruCache.Editor editor = null;
    	key = translateKey(key);
		try {
			if (mDiskLruCache != null) {
				// edit() returns null while another edit of the same key is open, in which case
				// the write is skipped.
				editor = mDiskLruCache.edit(key);
				if (editor != null) {
					out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
					out.write(bytes, 0, bytes.length);
					out.flush();
					
					// The entry becomes visible to readers only after commit.
					editor.commit();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (editor != null) {
				try {
					// Abort discards the half-written value so the old entry, if any, stays
					// readable.
					editor.abort();
				} catch (Exception abortError) {
					abortError.printStackTrace();
				}
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    public byte[] getBytesFromCacheInternal(String key) {
    	waitForDiskCache();
    	InputStream in = null;
    	byte[] result = null;
    	key = translateKey(key);
		try {
			if (mDiskLruCache != null) {
				DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
				if (snapshot != null) {
					// The array is sized from the stored length, and the loop reads until it is
					// full or the stream ends, e.g. a 5000-byte value read in several chunks.
					result = new byte[(int) snapshot.getLength(0)];
					in = new BufferedInputStream(snapshot.getInputStream(0));
					int offset = 0, count;
					while (offset < result.length && (count = in.read(result, offset, result.length - offset)) != -1) {
						offset += count;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns null, the same result as a missing key.
			result = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
    }
    
    /**
     * Returns false when the key is absent or the cache never opened.
     */
    private boolean removeBytesFromCacheInternal(String key) {
    	waitForDiskCache();
    	key = translateKey(key);
    	boolean result = false;
    	try {
	    	if (mDiskLruCache != null) {
				result = mDiskLruCache.remove(key);
			}
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /*
     * Accessor methods for convenience.
     */
    
    public File getDiskLruCacheDirectory() {
    	// These accessors use the cache directly, so they need open() to have finished
    	// successfully.
    	return mDiskLruCache.getDirectory();
    }
    
    public long getDiskLruCacheMaxSize() {
    	return mDiskLruCache.getMaxSize();
    }
    
    public void deleteDiskLruCache() throws IOException {
    	// DiskLruCache.delete closes the cache and removes its files, leaving this instance's
    	// cache closed.
    	mDiskLruCache.delete();
    }
    
    /*
     * Test methods.
     */
    
    public void testAddBytesToCache(String key, byte[] bytes) {
    	// These test methods run synchronously on the caller's thread, without the null checks of
    	// the public methods.
    	addBytesToCacheInternal(key, bytes);
    }
    
    public byte[] testGetBytesFromCache(String key) {
    	return getBytesFromCacheInternal(key);
    }
    
    public boolean testRemoveBytesFromCache(String key) {
    	return removeBytesFromCacheInternal(key);
    }
}
