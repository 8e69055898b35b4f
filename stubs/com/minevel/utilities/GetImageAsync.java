// Stand-in for the video player SDK's image download (the SDK is not served by any registry).
package com.minevel.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GetImageAsync extends AsyncTask<String, Void, Bitmap> {
    /** The picture at the URL, or null. */
    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
