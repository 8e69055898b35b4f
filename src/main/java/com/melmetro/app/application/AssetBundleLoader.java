/*
 * Locates files packaged in the app's assets. The constructor records the asset manager and the
 * installed package file path. openBundle turns an asset name into a BundleEntry that gives that
 * path plus the asset's byte offset and length inside it, and openStream opens an asset for plain
 * streaming.
 */
package com.melmetro.app.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AssetBundleLoader {
    public Context context;
    public AssetManager assets = null;
    public String packageName = null;
    public String sourcePath = null;

    public AssetBundleLoader(String str, Context context) {
        this.packageName = str;
        this.context = context;
        this.assets = context.getAssets();
        try {
            // sourceDir is the path of the installed package file, and BundleEntry offsets are
            // measured within it; if the package name is not installed, the path becomes the
            // literal "Unknown".
            this.sourcePath = context.getPackageManager().getApplicationInfo(str, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException unused) {
            this.sourcePath = "Unknown";
        }
    }

    public BundleEntry openBundle(String str) {
        BundleEntry bundleEntry = null;
        // openFd only succeeds for assets stored uncompressed. The descriptor is closed on leaving
        // the block, so only its offset and length are kept.
        try (AssetFileDescriptor assetFileDescriptor = this.assets.openFd(str)) {
            bundleEntry = new BundleEntry(this.sourcePath, str, assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            return bundleEntry;
        } catch (Exception unused) {
            Log.w(getClass().getSimpleName(), "The bundle file " + str + " could not be found");
        }
        // When openFd fails, bundleEntry is still null here, so callers get null for a missing or
        // compressed asset and must check for it.
        return bundleEntry;
    }

    public InputStream openStream(String str) throws IOException {
        return this.assets.open(str, 0);
    }

    public class BundleEntry {
        public String filePath;
        public String fileName;
        public long offset;
        public long length;

        public BundleEntry(String str, String str2, long j, long j2) {
            this.filePath = null;
            this.fileName = null;
            this.offset = 0L;
            this.length = 0L;
            this.filePath = str;
            this.fileName = str2;
            this.offset = j;
            this.length = j2;
        }

        public String getFileName() {
            return this.fileName;
        }

        public String getFilePath() {
            return this.filePath;
        }

        public long getLength() {
            return this.length;
        }

        public long getOffset() {
            return this.offset;
        }
    }
}
