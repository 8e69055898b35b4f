/*
 * Uses a content provider only as a startup hook: when Android creates the provider, onCreate
 * initializes the SDK with the provider's context, skipping this if the context is null. Every
 * data operation is a no-op that returns 0 or null, so nothing can be read or stored through it.
 */
package com.microblink;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.camera.util.Log;

import androidx.annotation.Nullable;

@Keep
public final class BlinkRecognizerProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Any exception from initialization is logged and swallowed, and onCreate still returns
        // true, so a failed SDK setup never propagates out of provider creation.
        try {
            Context context = getContext();
            if (context != null) {
                BlinkReceiptSdk.initialize(context);
            }
        } catch (Exception e) {
            Log.e("BlinkRecognizerProvider", e.toString());
        }
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
