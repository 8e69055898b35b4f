/*
 * Preloads every image URL listed in an overlay spec so the overlay can show without waiting, and
 * reports the outcome once to a weakly held listener. startPreload queues one Glide preload per
 * URL on a single background thread, and each Glide callback reports back. Successes are counted
 * under a lock, and when the count reaches the number of URLs a message on the main-looper handler
 * delivers onComplete on the main thread. A failure calls onFailed directly from the callback. The
 * shared finished flag stops further reports once either outcome has fired. A spec with no URLs
 * starts out finished.
 */
package app.overlay8;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.util.GlideApp;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

import com.bumptech.glide.request.target.Target;

/**
 * Helper class responsible for preloading assets for this overlay.
 * For now that means all images in preloadUrls of the spec
 */
public class OverlayPreloader {

    /**
     * The complete callback. If the activity has gone away, you don't really care about the load
     */
    public interface PreloadListener {
        /**
         * Called on the main thread, through mainHandler, once every URL has loaded.
         */
        void onComplete();
        /**
         * Called on whatever thread Glide reports the failure on, and at most once unless
         * callbacks race before finished is set.
         */
        void onFailed(OverlaySpec spec);
    }

    /**
     * Moves completion onto the main thread. Any message sent to this handler counts as
     * completion.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NotNull Message msg) {
            notifyComplete();
        }
    };

    public OverlaySpec spec;
    public List<String> preloadUrls;
    public WeakReference<PreloadListener> listenerRef;
    public boolean needsPreload;
    /**
     * Counts only successful loads, so one failure keeps it below preloadUrls.size() and
     * onComplete never fires.
     */
    public int loadedCount = 0;
    /**
     * Set by either notify method. The load callbacks read it so that they report nothing after
     * the first outcome.
     */
    public boolean finished;

    public OverlayPreloader(OverlaySpec overlaySpec, PreloadListener listener) {
        spec = overlaySpec;
        preloadUrls = overlaySpec.preloadUrls;
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
        // A null or empty URL list means there is nothing to wait for, so the preloader is already
        // finished.
        needsPreload = preloadUrls != null && !preloadUrls.isEmpty();
        finished = !needsPreload;
    }

    /**
     * Start preloading if there are urls to preload
     * Does nothing if {@code preloadUrls} is empty
     */
    public void startPreload() {
        // Guards against running twice, because needsPreload is cleared after the first start.
        if (!needsPreload) {
            return;
        }

        ContextWrapper wrapper = SKApp.instance;
        Context context = wrapper != null ? wrapper.getBaseContext() : null;
        // One thread runs the loadImage calls in list order; the Glide loads they start finish
        // asynchronously.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        for (String url: preloadUrls) {
            executor.execute(() -> loadImage(context, url));
        }
        // The queued tasks still run after shutdown; it only lets the thread end once the queue
        // drains.
        executor.shutdown();
        needsPreload = false;
    }

    public void cancel() {
        // No special functionality for cancel
    }

    public boolean isFinished() {
        return finished;
    }

    private void loadImage(Context context, final String url) {
        //noinspection unchecked
        GlideApp.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    // Returning true tells Glide the failure was handled, so the target's own
                    // failure handling is not called.
                    @Override
                    public boolean onLoadFailed(
                            @Nullable GlideException e,
                            Object model,
                            Target<Drawable> target,
                            boolean isFirstResource
                    ) {
                        // After the first failure or after completion, further failures are
                        // neither logged nor reported.
                        if (!finished) {
                            LoggerManager.getInstance()
                                         .getHelper()
                                         .logError(Area.UI.getValue(),
                                                    "Failed to load overlay image [%1$s]", url);
                            notifyFailed();
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(
                            Drawable resource,
                            Object model,
                            Target<Drawable> target,
                            DataSource dataSource,
                            boolean isFirstResource
                    ) {
                        // Lock on the whole object, multiple callbacks could happen at the same time
                        synchronized (OverlayPreloader.this) {
                            // With three URLs the count goes 1, 2, 3 across callbacks, and only
                            // the call that makes it 3 posts the message.
                            OverlayPreloader.this.loadedCount += 1;
                            if (!finished && OverlayPreloader.this.loadedCount == preloadUrls.size()) {
                                mainHandler.obtainMessage(0, null).sendToTarget();
                            }
                        }
                        return true;
                    }
                })
                .preload();
    }

    /**
     * Sets finished before calling the listener, so later callbacks stay silent. Nothing happens
     * if the listener has been collected.
     */
    public final void notifyFailed() {
        finished = true;
        if (listenerRef != null && listenerRef.get() != null) {
            PreloadListener listener = listenerRef.get();
            if (listener != null) {
                listener.onFailed(spec);
            }
        }
    }

    /**
     * Runs on the main thread via mainHandler; the null checks skip the call once the weakly held
     * listener is gone.
     */
    public final void notifyComplete() {
        finished = true;
        if (listenerRef != null && listenerRef.get() != null) {
            PreloadListener listener = listenerRef.get();
            if (listener != null) {
                listener.onComplete();
            }
        }
    }
}
