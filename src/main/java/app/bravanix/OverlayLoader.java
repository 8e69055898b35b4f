/*
 * Wraps one overlay spec together with its request object, API callback and overlay listener, plus
 * an OverlayPreloader that starts only when a PreparedListener is set. The preloader reports back
 * through onComplete or onFailed, and both forward the result to that listener, which is held
 * weakly. Equality and hashing use the spec's toString, so two loaders for specs with the same
 * string form count as one in hashed collections. release cancels the preloader and drops the
 * request and callback.
 */
package app.bravanix;

import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

import java.lang.ref.WeakReference;

import app.overlay8.OverlayPreloader;

import app.overlay.OverlayListener;

public class OverlayLoader implements OverlayPreloader.PreloadListener {

    public OverlaySpec overlaySpec;
    public IAPIObject requestObject;
    public IAPICommonHandlerCallback callback;
    /**
     * The listener is held weakly so that this loader does not keep it alive, and the field is
     * null until setPreparedListener receives a non-null listener.
     */
    public WeakReference<PreparedListener> listener;

    public boolean initialized;
    public OverlayPreloader loader;
    public OverlayListener overlayListener;
    public boolean walkinTransition;

    public OverlayLoader(OverlaySpec overlaySpec,
                         OverlayListener overlayListener,
                         IAPIObject requestObject,
                         IAPICommonHandlerCallback callback) {

        this.overlaySpec = overlaySpec;
        this.overlayListener = overlayListener;
        this.requestObject = requestObject;
        this.callback = callback;
        this.initialized = false;
        // The preloader is created here but not started, because setPreparedListener starts it.
        this.loader = new OverlayPreloader(overlaySpec, this);
    }

    @Override
    public void onComplete() {
        // If the listener has been garbage-collected, the completion is silently dropped.
        PreparedListener listener = this.listener.get();
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onFailed(OverlaySpec spec) {
        PreparedListener listener = this.listener.get();
        if (listener != null) {
            listener.onPrepareFailed(this);
        }
    }

    public void release() {
        if (loader != null) {
            // Nulling the loader makes a second release call skip the cancel.
            loader.cancel();
            loader = null;
        }
        requestObject = null;
        callback = null;
    }

    public IAPICommonHandlerCallback getCallback() {
        return callback;
    }

    public OverlayListener getOverlayListener() {
        return overlayListener;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OverlayLoader)) {
            return false;
        }
        OverlayLoader o = (OverlayLoader)obj;
        // Two loaders are equal when their specs produce the same toString text, and this requires
        // a non-null spec on both sides.
        return overlaySpec.toString().equals(o.overlaySpec.toString());
    }

    @Override
    public int hashCode() {
        // Hashing uses the same toString text as equals, so loaders that compare equal share a
        // hash.
        return overlaySpec.toString().hashCode();
    }

    public IAPIObject getRequestObject() {
        return requestObject;
    }

    public OverlaySpec getOverlaySpec() {
        return overlaySpec;
    }

    public boolean isWalkinTransition() {
        return walkinTransition;
    }

    public boolean isLoaded () {
        return loader.isFinished();
    }

    /**
     * A null listener is ignored and does not start the preload. Each non-null call replaces the
     * weak listener and calls startPreload again.
     */
    public void setPreparedListener (PreparedListener listener) {
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
            loader.startPreload();
        }
    }

    public void setWalkinTransition(boolean browsedFromWiToSd) {
        this.walkinTransition = browsedFromWiToSd;
    }

    /**
     * Receives the outcome of the preload started by setPreparedListener.
     */
    public interface PreparedListener {
        void onPrepareFailed (OverlayLoader loader);
        void onPrepared();
    }
}
