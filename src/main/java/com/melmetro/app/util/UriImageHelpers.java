package com.melmetro.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images that content providers serve (contact photos) into image views.
 */
public class UriImageHelpers {

    public final Context context;
    public final ContentResolver contentResolver;

    public UriImageHelpers(Context context, ContentResolver contentResolver) {
        this.context = context;
        this.contentResolver = contentResolver;
    }

    /** Shows the image at uri, or defaultBitmap when there is none or it can't be read. */
    public void loadBitmap(Uri uri, ImageView imageView, Bitmap defaultBitmap) {
        Bitmap bitmap = null;
        if (uri != null) {
            try (InputStream in = contentResolver.openInputStream(uri)) {
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (IOException | SecurityException e) {
                bitmap = null;
            }
        }
        imageView.setImageBitmap(bitmap != null ? bitmap : defaultBitmap);
    }
}
