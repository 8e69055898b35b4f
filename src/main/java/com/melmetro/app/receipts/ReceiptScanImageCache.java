/*
 * Keeps one process-wide instance that stores images as JPEG files in a subfolder of the app cache
 * directory. Every file operation (listing, adding, deleting, clearing) runs under one shared
 * lock, so these calls do not interleave across threads. addImage decodes the bytes, optionally
 * rotates them and compresses them into a new uniquely named file. clearCache empties the folder
 * and also zeroes the stored last width and height; those two values are otherwise changed only
 * through their setters and are not guarded by the lock.
 */
package com.melmetro.app.receipts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReceiptScanImageCache {
    /**
     * Log lines from this class appear under ReceiptScanScreen's simple name.
     */
    private final static String LOG_TAG = ReceiptScanScreen.class.getSimpleName();
    private final static String CACHE_FOLDER_NAME = "receipt_scan_cache";
    /**
     * Guards only the folder contents; lastWidth and lastHeight are read and written outside it.
     */
    private final Object cacheLock = new Object();

    private int lastWidth;
    private int lastHeight;


    private static ReceiptScanImageCache Instance = new ReceiptScanImageCache();

    private ReceiptScanImageCache(){
    }

    public static ReceiptScanImageCache getInstance(){
        return Instance;
    }

    private File getCacheFolder(Context context){
        File cacheDir = new File(context.getCacheDir(), CACHE_FOLDER_NAME);
        // Runs on every access, so the folder is recreated if something removed it; the mkdirs
        // result is ignored.
        cacheDir.mkdirs();
        return cacheDir;
    }

    public List<File> getImages(Context context) {
        if (context == null)
            throw new IllegalArgumentException("'context' can not be NULL");

        List<File> cacheImages = new ArrayList<File>();

        synchronized (this.cacheLock) {
            final File cacheDir = this.getCacheFolder(context);
            final File[] imageEntries = cacheDir.listFiles();

            // listFiles returns null when the folder cannot be read, which is treated as an empty
            // cache.
            if (imageEntries != null) {
                for (File entry : imageEntries) {
                    if (entry.isFile()) {
                        cacheImages.add(entry);
                    }
                }
            }
        }

        return cacheImages;
    }

    public void deleteImage(Context context, File cacheFile) {
        if (context == null)
            throw new IllegalArgumentException("'context' can not be NULL");

        if (cacheFile == null)
            throw new IllegalArgumentException("'file' can not be NULL");

        synchronized (this.cacheLock) {
            // delete returns false rather than throwing when the file is missing, so only real
            // deletions are logged.
            if (cacheFile.delete()){
                Log.d(LOG_TAG, String.format(Locale.US, "Cache entry deleted [%1$s]", cacheFile.getName()));
            }
        }
    }

    public File addImage( Context context, byte[] data, int jpegQuality, int correctionAngle )
    {
        if (context == null)
            throw new IllegalArgumentException("'context' can not be NULL");

        if (data == null || data.length <= 0)
            throw new IllegalArgumentException("'data' can not be NULL or empty");

        // Quality must lie in 1..100; zero is rejected here.
        if( jpegQuality <= 0 || jpegQuality > 100 )
            throw new IllegalArgumentException( 
                    String.format( Locale.US, "Invalid JPEG compression value specified: %1$d", jpegQuality ));

        File cacheImage = null;

        synchronized (this.cacheLock) {
            FileOutputStream fo = null;
            Bitmap bitmap = null;

            try {
                final File cacheDir = this.getCacheFolder(context);

                // Decoding happens before any file is created, so undecodable data leaves no empty
                // file behind.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
                if (bitmap == null)
                    throw new IllegalArgumentException("'data' could not be decoded as an image");

                // The prefix combines the entry count and the time, e.g. 3 entries at millisecond
                // 5000 give "3_5000.jpeg"; createTempFile then appends random digits and, since
                // the suffix is null, ".tmp".
                cacheImage = File.createTempFile(
                        String.format(Locale.US, "%1$d_%2$d.jpeg", cacheDir.list().length, System.currentTimeMillis()),
                        null,
                        cacheDir);

                fo = new FileOutputStream(cacheImage);

                // Only positive angles rotate; zero or negative angles store the image as decoded.
                if (correctionAngle > 0){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(correctionAngle);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
			
                bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fo);

            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                // Flush, close and recycle failures are swallowed so they cannot replace the
                // result or an earlier exception.
                if (fo != null){
                    try {
                        fo.flush();
                        fo.close();
                    } catch (Exception ex){}
                }

                if (bitmap != null){
                    try {
                        bitmap.recycle();
                    } catch (Exception ex){}
                }
            }
        }

        return cacheImage;
    }

    public void clearCache(Context context){
        if (context == null)
            throw new IllegalArgumentException("'context' can not be NULL");

        synchronized (this.cacheLock) {
            final File cacheDir = this.getCacheFolder(context);

            for (File entry : cacheDir.listFiles()){
                // Subdirectories are skipped; only plain files are removed.
                if(entry.isFile()){
                    try {
                        if( entry.delete() )
                            Log.d(LOG_TAG, String.format(Locale.US, "Cache entry deleted [%1$s]", entry.getName()));
                    }catch(Exception ex){
                        Log.e(LOG_TAG, "Failed to delete cache file", ex);
                    }
                }
            }
        }

        // Reset after the files are gone, so a later reader sees zero until a setter is called
        // again.
        this.lastWidth = this.lastHeight = 0;
    }

    public int getLastHeight() {
        return lastHeight;
    }

    public int getLastWidth() {
        return lastWidth;
    }

    public void setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }

    public void setLastWidth(int lastWidth) {
        this.lastWidth = lastWidth;
    }
}
