package com.rallelio.sdk.internal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.rallelio.sdk.internal.browser.CachedBrowserState;
import com.rallelio.sdk.internal.commands.ImageDownloadCommand;
import com.rallelio.sdk.internal.core.FailableReceiver;
import com.rallelio.sdk.internal.models.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The SDK's state in memory: its configuration, the browser sessions kept as tabs (newest first,
 * at most the limit) and downloaded images.
 */
public class ButtonRepository {

    private static final int DEFAULT_BROWSER_STATE_LIMIT = 3;
    private static final int DEFAULT_IMPRESSION_ID_LIMIT = 25;

    /**
     * Values that live only as long as the process: the publisher reference of the current visit.
     */
    public static class InMemoryCache {
        @Nullable
        private String pubRef;

        @Nullable
        public String getPubRef() {
            return pubRef;
        }

        public void setPubRef(@Nullable String pubRef) {
            this.pubRef = pubRef;
        }
    }

    private final Executor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InMemoryCache memoryCache = new InMemoryCache();
    private final List<CachedBrowserState> browserStates = new ArrayList<>();
    private final Map<String, ImageDownloadCommand.RemoteImage> images = new HashMap<>();
    private Configuration configuration = new Configuration(
            new Configuration.Parameters(false, false, false, DEFAULT_IMPRESSION_ID_LIMIT));
    private int browserStateLimit = DEFAULT_BROWSER_STATE_LIMIT;

    public ButtonRepository(Executor executor) {
        this.executor = executor;
    }

    public InMemoryCache getMemoryCache() {
        return memoryCache;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public synchronized List<CachedBrowserState> getCachedBrowserStates() {
        return new ArrayList<>(browserStates);
    }

    public synchronized void removeBrowserState(CachedBrowserState state) {
        browserStates.remove(state);
    }

    public synchronized int getBrowserStateLimit() {
        return browserStateLimit;
    }

    public synchronized void setBrowserStateLimit(int limit) {
        browserStateLimit = limit;
        while (browserStates.size() > limit) {
            browserStates.remove(browserStates.size() - 1);
        }
    }

    /**
     * Delivers the image on the main thread: from memory when it was downloaded before, else once
     * downloaded; the placeholder is decoded when the download fails.
     */
    public void getImage(final Context context, final String key, @Nullable String url,
                         @DrawableRes final int placeholder,
                         final FailableReceiver<ImageDownloadCommand.RemoteImage> receiver) {
        ImageDownloadCommand.RemoteImage cached;
        synchronized (images) {
            cached = images.get(key);
        }
        if (cached != null) {
            receiver.onResult(cached);
            return;
        }
        if (url == null) {
            deliverPlaceholder(context, placeholder, receiver);
            return;
        }
        executor.execute(new ImageDownloadCommand(key, url, new FailableReceiver<ImageDownloadCommand.RemoteImage>() {
            @Override
            public void onResult(final ImageDownloadCommand.RemoteImage data) {
                synchronized (images) {
                    images.put(key, data);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onResult(data);
                    }
                });
            }

            @Override
            public void onError() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverPlaceholder(context, placeholder, receiver);
                    }
                });
            }
        }));
    }

    private static void deliverPlaceholder(Context context, @DrawableRes int placeholder,
                                           FailableReceiver<ImageDownloadCommand.RemoteImage> receiver) {
        android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), placeholder);
        if (bitmap == null) {
            receiver.onError();
        } else {
            receiver.onResult(new ImageDownloadCommand.RemoteImage("", bitmap));
        }
    }
}
