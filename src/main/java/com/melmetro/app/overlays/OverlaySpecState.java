package com.melmetro.app.overlays;

import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;

import java.lang.ref.WeakReference;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * The OverlaySpecState class is a container for the clent-side state of an {@link OverlaySpec}. 
 * {@link OverlaysManager} uses these objects for queueing {@link OverlaySpec}s.  Some of the 
 * {@link OverlaySpec} objects returned by the server can be associated with an {@link IAPIObject} 
 * and an {@link IAPICommonHandlerCallback}.
 *
 * This class keeps track of the {@link OverlaySpec} that was returned by the server and handles the 
 * details necessary for {@link OverlaysManager} to display the {@link OverlaySpec}.  The 
 * {@link ImageManager} is used to prepare images for display in the associated overlay. Some 
 * {@link OverlaySpecState} objects allow an optional {@link IOverlayListener}.
 *
 */
public class OverlaySpecState implements OverlayImagePreloader.OverlayImagePreloaderListener {
	
	/**
	 * Public mutable flag; nothing in this class reads or changes it after the constructor sets it
	 * to false.
	 */
	public boolean isHandled;

    private OverlayImagePreloader imagePreloader;
    private WeakReference<OnPreparedListener> onPreparedListenerWeakReference;
    private OverlaySpec overlaySpec;
    /**
     * May be null. OverlaysManager passes null when it queues specs from API responses.
     */
    private IOverlayListener overlayListener; // Optional call back to the creator of overlay.

    /**
     * Request object and callback are both null for overlays added through addOverlay; both are
     * set for addOverlays.
     */
    private IAPIObject requestObject;
    private IAPICommonHandlerCallback apiCommonHandlerCallback;

    private boolean hasWalkinTransitionedToStoreDetails;

    public OverlaySpecState(ImageManager imageManager, OverlaySpec overlaySpec,
            IOverlayListener overlayListener, IAPIObject requestObject,
            IAPICommonHandlerCallback apiCommonHandlerCallback) {
        this.overlaySpec = overlaySpec;
        this.overlayListener = overlayListener;
        this.requestObject = requestObject;
        this.apiCommonHandlerCallback = apiCommonHandlerCallback;
        this.isHandled = false;

        // The preloader is created here, but loading only starts when prepare() is called.
        imagePreloader = new OverlayImagePreloader(overlaySpec, imageManager, this);
    }

    /**
     * After destroy, prepare() and isReadyToShow() would throw because imagePreloader is null. The
     * spec and listener are kept so that getters still work.
     */
    public void destroy() {
        if (imagePreloader != null) {
            imagePreloader.destroy();
            imagePreloader = null;
        }

        requestObject = null;
        apiCommonHandlerCallback = null;
    }

    public OverlaySpec getOverlaySpec() {
        return overlaySpec;
    }

    public IOverlayListener getOverlayListener() {
        return overlayListener;
    }

    /**
     * The listener is stored only when preload() returns false, taken here to mean loading is
     * still pending. On an immediate true no callback reference is kept, and callers must poll
     * isReadyToShow().
     */
    public void prepare(OnPreparedListener onPreparedListener) {
        if (!imagePreloader.preload()) {
            // Save the listener, which will be used in onPreloadSuccess / onPreloadError.
            if (null != onPreparedListener) {
                // Held weakly so that this state does not keep the listener alive.
                onPreparedListenerWeakReference = new WeakReference<OnPreparedListener>(onPreparedListener);
            }
        }
    }

    public boolean isReadyToShow() {
        return imagePreloader.doneLoading();
    }

    public IAPIObject getOverlayRequest() {
        return requestObject;
    }

    public IAPICommonHandlerCallback getAPICommonHandlerCallback() {
        return apiCommonHandlerCallback;
    }

    public void setHasWalkinTransitionedToStoreDetails(boolean hasWalkinTransitionedToStoreDetails) {
        this.hasWalkinTransitionedToStoreDetails = hasWalkinTransitionedToStoreDetails;
    }

    public boolean hasWalkinTransitionedToStoreDetails() {
        return hasWalkinTransitionedToStoreDetails;
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // OverlayImagePreloader.OverlayImagePreloaderListener members
    //
    /////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPreloadSuccess() {
        // Does nothing if prepare() has not stored a listener before the preloader reports back.
        if (null != onPreparedListenerWeakReference && null != onPreparedListenerWeakReference.get()) {
            onPreparedListenerWeakReference.get().onPrepared();
        }
    }

    /**
     * The failing spec passed in is ignored; this state reports itself to the listener instead.
     */
    @Override
    public void onPreloadError(OverlaySpec overlaySpec) {
        if (null != onPreparedListenerWeakReference && null != onPreparedListenerWeakReference.get()) {
            onPreparedListenerWeakReference.get().onPrepareFailed(this);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // declare OnPreparedListener: a listener that will be called when the
    // preparation for those remote images referenced by this overlay is complete
    // or error occurs.
    //
    //////////////////////////////////////////////////////////////////////////////////

    public static interface OnPreparedListener {
        public void onPrepared();
        public void onPrepareFailed(OverlaySpecState overlaySpecState);
    }

}
