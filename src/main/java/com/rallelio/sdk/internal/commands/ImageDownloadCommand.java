package com.rallelio.sdk.internal.commands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallelio.sdk.internal.core.Command;
import com.rallelio.sdk.internal.core.FailableReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and decodes an image.
 */
public class ImageDownloadCommand extends Command<ImageDownloadCommand.RemoteImage> {

    private final String key;
    private final String url;

    public ImageDownloadCommand(String key, String url, FailableReceiver<RemoteImage> receiver) {
        super(receiver);
        this.key = key;
        this.url = url;
    }

    @Override
    public String key() {
        return ImageDownloadCommand.class.getSimpleName() + "-" + key;
    }

    @Override
    public RemoteImage execute() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + url);
            }
            return new RemoteImage(url, bitmap);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A decoded image and where it came from.
     */
    public static class RemoteImage {
        private final String url;
        private final Bitmap bitmap;

        public RemoteImage(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }

        public String getUrl() {
            return url;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
