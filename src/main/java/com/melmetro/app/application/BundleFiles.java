/*
 * Maps packaged assets to their position inside the installed APK file and opens them as streams.
 * The constructor looks up the APK path once, using "Unknown" when the package is not found.
 * getFileDescriptor opens an asset descriptor only long enough to copy its start offset and length
 * into a plain value object, so a caller can read the asset bytes straight from the APK file at
 * that position.
 */
package com.melmetro.app.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Bundle Files gives access to static assets packaged in the app.
 *
 * The BundleFileDescriptor gives the APK path, offset and length of an asset from its file name.
 */
public class BundleFiles {
    
    private String packageName;
    private String packageAppPath;
    private Context context;
    private AssetManager assetManager; 
 
    
    /**
     * Inner (non-static) class, so each instance keeps a reference to its enclosing BundleFiles;
     * its fields are set only by the constructor.
     */
    public class BundleFileDescriptor {
        String filePath;
        String fileName;
        /**
         * Offset and length are byte counts within the APK file at filePath, not within the asset.
         */
        long offset;
        long length;
        
        
        public BundleFileDescriptor(String filePath, String fileName, long offset, long length) {
            this.filePath = filePath;
            this.fileName = fileName;
            this.offset = offset;
            this.length = length;
        }
        
        public String getFilePath() {
            return filePath;
        }
        
        public String getFileName() {
            return fileName;
        }
        
        public long getOffset() {
            return offset;
        }
        
        public long getLength() {
            return length;
        }
    }
    
    public BundleFiles(String packageName, Context context) {
        this.packageName = packageName;
        this.context = context;
        this.assetManager = this.context.getAssets();
        try {
            // sourceDir is the path of the installed base APK for that package.
            this.packageAppPath = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException nnfe) {
            this.packageAppPath = "Unknown";
        }
    }
    
    public BundleFileDescriptor getFileDescriptor(String assetFileName) {
        AssetFileDescriptor fd = null;
        BundleFileDescriptor bundleAsset = null;
        try {
            // openFd throws for missing assets and also for assets stored compressed in the APK;
            // both cases reach the catch and the method returns null.
            fd = this.assetManager.openFd(assetFileName);
            if (fd != null) {
                // For example, an asset starting 1024 bytes into the APK with 500 bytes gives
                // (apkPath, name, 1024, 500).
                bundleAsset = new BundleFileDescriptor(this.packageAppPath, assetFileName, fd.getStartOffset(),fd.getLength());
            }
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), "The bundle file " + assetFileName + " could not be found");
        }  finally {
            if (fd != null) {
                try {
                    // Closing is fine here because the offset and length have already been copied
                    // out; the returned descriptor holds no open file.
                    fd.close(); 
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return bundleAsset;
    }
    
    
    public InputStream open(String assetFileName) throws IOException {
        // Unlike getFileDescriptor, this also reads compressed assets; the caller must close the
        // returned stream.
        return this.assetManager.open(assetFileName, AssetManager.ACCESS_UNKNOWN);
    }

}
