/*
 * Wraps a DiskLruCache with one value per entry so byte arrays can be stored, read and removed by
 * string key off the main thread. open() chooses the app's internal cache folder, or the external
 * cache folder when the SD card option is on and storage is mounted, and opens the cache on
 * AsyncTask's thread pool. Each public add, get and remove call starts its own task on that pool,
 * and each internal method blocks on a shared lock until opening has finished. Reads report back
 * on the main thread through a weakly held callback, and keys are rewritten to letters, digits,
 * underscores and hyphens before they reach the cache.
 */
package com.melmetro.app.fetchers.image;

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

public class SKDiskCache
{

    private static final String DISK_CACHE_SUBDIR = "sk_disk_cache";
    /**
     * Buffer size for the stream that writes an entry's bytes.
     */
    private static final int IO_BUFFER_SIZE = 1024;
    // TODO: Hook this up to versioning
    private static final int APP_VERSION = 1;
    /**
     * With one value per entry, index 0 is the only one used, in newOutputStream(0), getLength(0)
     * and getInputStream(0).
     */
    private static final int VALUE_COUNT = 1; // values per cache entry

    /**
     * Null until InitDiskCacheTask succeeds, and it stays null if opening throws; the internal
     * methods check for null and then do nothing.
     */
    private DiskLruCache mDiskLruCache;
    private final Object mDiskCacheLock = new Object();
    /**
     * Guarded by mDiskCacheLock: set true by open() and set false by the opening task when it
     * finishes.
     */
    private boolean mDiskCacheStarting = false;

    private Context context;
    private long diskCacheSize;
    /**
     * Read only in open(), so it must be set before open() is called to choose the folder.
     */
    private boolean useSdCardForDiskCache; // disk cache location

    public SKDiskCache(Context context, long diskCacheSize)
    {
        this.diskCacheSize = diskCacheSize;
        this.context = context;
    }

    public void open()
    {
        String cachePath = context.getCacheDir().getPath();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (useSdCardForDiskCache)
            {
                cachePath = context.getExternalCacheDir().getPath();
            }
        }
        String diskCachePath = cachePath + File.separator + DISK_CACHE_SUBDIR;
        File cacheDir = new File(diskCachePath);

        // Opening is asynchronous, so operations issued right after open() wait until it ends.
        synchronized (mDiskCacheLock)
        {
            // The flag is set before the task is submitted, so any operation submitted after
            // open() returns finds it set and waits.
            mDiskCacheStarting = true;
        }
        executeTask(new InitDiskCacheTask(), cacheDir);
    }


    /**
     * A null key or null bytes are ignored; the shared pool can run tasks at the same time, so
     * separate calls for one key have no fixed order.
     */
    public void addBytesToCache(String key, byte[] bytes)
    {
        if (key != null && bytes != null)
        {
            executeTask(new AddBytesToCacheTask(key, bytes));
        }
    }

    // This is an asynchronous function
    public void getBytesFromCache(String key, ISKDiskCacheCallback callback)
    {
        if (key != null && callback != null)
        {
            executeTask(new GetBytesFromCacheTask(key, callback));
        }
    }

    public void removeBytesFromCache(String key)
    {
        if (key != null)
        {
            executeTask(new RemoveBytesFromCacheTask(key));
        }
    }

    /**
     * Before the cache is opened the size is stored and passed to DiskLruCache.open later; once
     * opened it is applied to the live cache.
     */
    public void setMaxSize(long size)
    {
        if (mDiskLruCache != null)
        {
            mDiskLruCache.setMaxSize(size);
        }
        else
        {
            diskCacheSize = size;
        }
    }

    public void setUseSdCardForDiskCache(boolean useSdCardForDiskCache)
    {
        this.useSdCardForDiskCache = useSdCardForDiskCache;
    }

    /**
     * ===ASYNC TASK METHODS THAT WRAP INTERNAL METHODS===
     */
    class InitDiskCacheTask extends AsyncTask<File, Void, Void>
    {
        @Override
        protected Void doInBackground(File... params)
        {
            try
            {
                File cacheDir = params[0];
                // diskCacheSize is read here, at the moment the cache is opened.
                mDiskLruCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // In finally so waiting operations are released even when opening fails; they then
                // find the cache null.
                synchronized (mDiskCacheLock)
                {
                    mDiskCacheStarting = false;
                    mDiskCacheLock.notifyAll();
                }
            }

            return null;
        }
    }

    class AddBytesToCacheTask extends AsyncTask<Object, Void, Void>
    {
        private String key;
        private byte[] bytes;

        public AddBytesToCacheTask(String key, byte[] bytes)
        {
            this.key = key;
            this.bytes = bytes;
        }

        @Override
        protected Void doInBackground(Object... params)
        {
            addBytesToCacheInternal(key, bytes);
            return null;
        }
    }

    class GetBytesFromCacheTask extends AsyncTask<Object, Void, byte[]>
    {
        private String key;
        private WeakReference<ISKDiskCacheCallback> callback;

        public GetBytesFromCacheTask(String key, ISKDiskCacheCallback callback)
        {
            this.key = key;
            // If the callback is garbage collected before the read ends, the result is dropped.
            this.callback = new WeakReference<ISKDiskCacheCallback>(callback); // to avoid memory leak
        }

        @Override
        protected byte[] doInBackground(Object... params)
        {
            return getBytesFromCacheInternal(key);
        }

        @Override
        protected void onPostExecute(byte[] result)
        {
            // onPostExecute runs on the main thread, so the callback is invoked there.
            ISKDiskCacheCallback target = callback.get();
            if (target != null)
            {
                // result is null when there is no entry for the key or the read failed.
                target.onBytesReadFromDiskCache(key, result);
            }
        }
    }

    class RemoveBytesFromCacheTask extends AsyncTask<Object, Void, Void>
    {
        private String key;

        public RemoveBytesFromCacheTask(String key)
        {
            this.key = key;
        }

        @Override
        protected Void doInBackground(Object... params)
        {
            removeBytesFromCacheInternal(key);
            return null;
        }
    }

    /**
     * Runs the task on the thread pool executor.
     * @param task
     */
    private void executeTask(AsyncTask task)
    {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void executeTask(InitDiskCacheTask task, File param)
    {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    /**
     * ===INTERNAL METHODS THAT ACTUALLY HIT DISK===
     */
    private String translateKey(String key)
    {
        // Example: "img/a 1.png" becomes "img_a_1_png"; different keys such as "a.b" and "a/b"
        // both become "a_b" and so share one entry.
        String translated = key.replaceAll("[^a-zA-Z0-9_-]", "_");
        return translated;
    }


    /**
     * 
     * @param key: translated to the characters DiskLruCache accepts before use
     */
    private void waitForDiskCache()
    {
        synchronized (mDiskCacheLock)
        {
            // A loop rather than one wait, so the flag is checked again after every wake-up.
            while (mDiskCacheStarting)
            {
                try
                {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e)
                {
                    // The interrupt flag is set again and the method returns without waiting
                    // further; callers then rely on their null check of the cache.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void addBytesToCacheInternal(String key, byte[] bytes)
    {
        waitForDiskCache();
        String translatedKey = translateKey(key);
        OutputStream outputStream = null;
        DiskLruCache.Editor editor = null;
        try
        {
            if (mDiskLruCache != null)
            {
                // edit returns null while another edit of the same key is open, and then nothing
                // is written.
                editor = mDiskLruCache.edit(translatedKey);
                if (editor != null)
                {
                    outputStream = editor.newOutputStream(0);
                    outputStream = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
                    outputStream.write(bytes, 0, bytes.length);
                    outputStream.flush();

                    // Commit makes the written value readable; on an IOException the edit is
                    // aborted so a partial value is not kept.
                    editor.commit();
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            if (editor != null)
            {
                try
                {
                    editor.abort();
                } catch (Exception abortError)
                {
                    abortError.printStackTrace();
                }
            }
        } finally
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public byte[] getBytesFromCacheInternal(String key)
    {
        waitForDiskCache();
        byte[] bytes = null;
        InputStream inputStream = null;
        String translatedKey = translateKey(key);
        try
        {
            if (mDiskLruCache != null)
            {
                DiskLruCache.Snapshot snap = mDiskLruCache.get(translatedKey);
                if (snap != null)
                {
                    // The array is sized from the stored length and filled by reading until that
                    // length is reached or the stream ends.
                    bytes = new byte[(int) snap.getLength(0)];

                    inputStream = snap.getInputStream(0);
                    inputStream = new BufferedInputStream(inputStream);
                    int offset = 0;
                    int count;
                    // read may return fewer bytes than asked for, so it is repeated until the
                    // array is full or the stream ends.
                    while (offset < bytes.length
                            && (count = inputStream.read(bytes, offset, bytes.length - offset)) != -1)
                    {
                        offset += count;
                    }
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            // On a read error any partly filled array is discarded and null is returned.
            bytes = null;
        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Returns false when the cache is not open, the remove reports false, or an IOException
     * occurs.
     */
    private boolean removeBytesFromCacheInternal(String key)
    {
        waitForDiskCache();
        String translatedKey = translateKey(key);
        boolean success = false;
        try
        {
            if (mDiskLruCache != null)
            {
                success = mDiskLruCache.remove(translatedKey);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return success;
    }


    // Methods below are for testing only!!
    public File getDiskLruCacheDirectory()
    {
        // Unlike the internal methods, these do not wait for opening or check for null, so the
        // cache must already be open.
        return mDiskLruCache.getDirectory();
    }

    public long getDiskLruCacheMaxSize()
    {
        return mDiskLruCache.getMaxSize();
    }

    public void deleteDiskLruCache() throws IOException
    {
        mDiskLruCache.delete();
    }

    /**
     * Runs on the calling thread and returns only after the write, still waiting for opening
     * first.
     */
    public void testAddBytesToCache(String key, byte[] bytes)
    {
        addBytesToCacheInternal(key, bytes);
    }

    public byte[] testGetBytesFromCache(String key)
    {
        return getBytesFromCacheInternal(key);
    }

    public boolean testRemoveBytesFromCache(String key)
    {
        return removeBytesFromCacheInternal(key);
    }
}
