package com.melmetro.app.overlays;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.activities.splash.SplashActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.StoreDetailsScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the queueing and display of {@link OverlaySpec} objects received from the server.  See
 * {@link OverlaySpec} for more information about what is involved in the definition of an overlay 
 * specification.
 *
 * There is only one {@link OverlaysManager} instance per application process.  It is created by
 * {@link #init(ScreenGlobals)}.
 *
 * Instances of the {@link OverlaySpecState} class are held in a Java ArrayList where
 * {@link OverlaysManager} can find and remove them when the time comes to display them.  The 
 * {@link OverlayImagePreloader} is used to prepare the overlay's images for display.
 *
 * When it's time to create and show an overlay, the system uses a class map keyed on the overlay 
 * type to allow the instantiation of specific {@link SKOverlay} objects that construct 
 * and manage the overlays.
 *
 * A single {@link OverlayDialog} is instantiated for the current overlay in the currently displayed 
 * activity.
 *
 */

public class OverlaysManager implements OverlaySpecState.OnPreparedListener, IOverlayListener {
	
    private static OverlaysManager overlaysManager;
    
    /**
     * Each call replaces the singleton. getInstance returns null until init has run.
     */
    public static void init(ScreenGlobals screenGlobals) {
        overlaysManager = new OverlaysManager(screenGlobals);
    }
    
    public static OverlaysManager getInstance() {
        return overlaysManager;
    }

    // list of overlay states used for queue the overlay display.
    private ArrayList<OverlaySpecState> overlaySpecStates;
    private ScreenGlobals screenGlobals;
    private OverlaySpecState currentSpecState;
    private WeakReference<OverlayDialog> currentDialogRef;
    private boolean overlayEnabled = true;

    // Cannot call constructor because this is a Singleton; call init().
    private OverlaysManager(ScreenGlobals screenGlobals) {
        this.screenGlobals = screenGlobals;
        overlaySpecStates = new ArrayList<OverlaySpecState>();
    }

    public void addOverlay(OverlaySpec overlaySpec) {
        addOverlay(overlaySpec, null);
    }

    /**
     * Queues the spec, then immediately tries to show the head of the queue.
     */
    public void addOverlay(OverlaySpec overlaySpec, IOverlayListener overlayListener) {
        
        enqueueOverlaySpec(overlaySpec, overlayListener, null, null);
        showNextOverlay();
    }

    // For adding an OverlaySpec that has been received directly from the server
    // and is not as a result of a response to some request object.
    public void addRawOverlay(OverlaySpec overlaySpec) {

        // A null spec would otherwise fail later when the overlay type is read.
        if (overlaySpec == null) {
            throw new IllegalArgumentException("'overlaySpec' cannot be null");
        }

        // This may be a layered overlay or ball overlay.  If so, set its preloadUrls
        // from the overlay spec.
        //
        Class<? extends SKOverlay> layeredClass = LayeredSKOverlay.class;
        Class<? extends SKOverlay> ballClass = BallSKOverlay.class;

		// Preload URLs are filled in before queuing, so that the preloader built in
		// enqueueOverlaySpec sees them.
		Class<?> cls = OverlayInfo.getInstance().classForKey(overlaySpec.overlayType);
        if (layeredClass.equals(cls)) {
            overlaySpec.preloadUrls = LayeredSKOverlay.getPreloadUrlsFromOverlaySpec(overlaySpec);

        } else if (ballClass.equals(cls)) {

            overlaySpec.preloadUrls = BallSKOverlay.getPreloadUrlsFromOverlaySpec(overlaySpec);
        }

        // Goes through the static instance, not this, which is only the same object when init has
        // run once.
        OverlaysManager.getInstance().addOverlay(overlaySpec);
    }

    /**
     * Returns true only if at least one spec was ready immediately after queuing. Nothing is
     * queued unless both apiObject and the callback are non-null.
     */
    public boolean addOverlays(ArrayList<OverlaySpec> overlaySpecs, IAPIObject apiObject,
            IAPICommonHandlerCallback apiCommonHandlerCallback) {

        boolean result = false;
        if (overlaySpecs != null && overlaySpecs.size() != 0) {
            if (apiObject != null && apiCommonHandlerCallback != null) {

                for (OverlaySpec overlaySpec : overlaySpecs) {
                    if (enqueueOverlaySpec(overlaySpec, null, apiObject, apiCommonHandlerCallback)) {

                        result = true;
                    }
                }
                showNextOverlay();
            }
        }

        return result;
    }

    private boolean enqueueOverlaySpec(OverlaySpec overlaySpec, IOverlayListener overlayListener,
            IAPIObject requestObject, IAPICommonHandlerCallback apiCommonHandlerCallback) {

        // prepare() runs after the state is added to the list, so a synchronous failure callback
        // can still find and remove it.
        OverlaySpecState overlaySpecState = new OverlaySpecState(screenGlobals.imageManager,
                overlaySpec, overlayListener, requestObject, apiCommonHandlerCallback);

        overlaySpecStates.add(overlaySpecState);
        overlaySpecState.prepare(this);

        return overlaySpecState.isReadyToShow();
    }

    /**
     * Shows at most one overlay at a time. It bails out while overlays are disabled, while one is
     * showing, or when no usable activity exists.
     */
    public void showNextOverlay() {
        if (!overlayEnabled) {
            // Overlays have been disabled.
            return;
        }

        if (currentSpecState != null) {
            // An overlay is currently on display.
            return;
        }

        BaseActivity currentActivity = screenGlobals.appActivityManager
                .getCurrentActivity();

        if (currentActivity == null || currentActivity instanceof SplashActivity
                || currentActivity.isFinishing()) {

            // There is no current Activity, or the current Activity is not one we can display
            // overlays for.
            return;
        }

        int nextOverlayPosition = -1;
        
        // Find the first ready overlay state whose request differs from the previous state's request.
        for (int i = 0; i < overlaySpecStates.size(); i++) {
        	OverlaySpecState spec = overlaySpecStates.get(i);
        	if (spec.isReadyToShow()) {
                IAPIObject requestObject = spec.getOverlayRequest();
	        	if(i <= 0||
	        			requestObject == null||  
	        			requestObject != overlaySpecStates.get(i-1).getOverlayRequest()){
	        		nextOverlayPosition = i;
	        		break;
	
	        	}
        	}
        }
        
        if (nextOverlayPosition >=0 ) {
    		// Removed from the queue before showing, so a non-null currentSpecState blocks further
    		// calls until dismissal.
    		currentSpecState = overlaySpecStates.remove(nextOverlayPosition);
    		if (!maybeGoToStoreDetailsForWalkinOverlay()) {
    			createAndShowDialogForCurrentSpecState();
    		}
        }
    }

    /**
     * Dismisses the current overlay only if its dialog belongs to the given activity.
     */
    public void clearOverlayForActivity(BaseActivity baseActivity) {

        if (currentDialogRef == null || currentDialogRef.get() == null) {
            return;
        }

        Context context = currentDialogRef.get().getContext();
        
        // Dialog contexts are often theme wrappers, so the base context is unwrapped before
        // comparing with the activity.
        if (context instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper)context).getBaseContext();
        }

        if (context == baseActivity) {
            removeOverlay(currentSpecState.getOverlaySpec());
        }
    }

    private void createAndShowDialogForCurrentSpecState() {

        // A non-null dialog reference means a dialog was already created for this spec, which
        // prevents a second dialog.
        if (currentDialogRef == null && currentSpecState != null) {
            Activity currentActivity = screenGlobals.appActivityManager.getCurrentActivity();
            OverlaySpec spec = currentSpecState.getOverlaySpec();
            // The current activity is not null-checked here. createSKOverlay may return null for
            // an unknown type, and that null is handed to the dialog.
            OverlayDialog dialog = new OverlayDialog(currentActivity, screenGlobals, spec,
                    createSKOverlay(spec));

            dialog.addOverlayListener(this);
            dialog.addOverlayListener(currentSpecState.getOverlayListener());
            dialog.show();

            // Get a weak reference to this.
            currentDialogRef = new WeakReference<OverlayDialog>(dialog);
        }
    }

    private SKOverlay createSKOverlay(OverlaySpec spec) {

        SKOverlay result = null;
        Class<?> cls = OverlayInfo.getInstance().classForKey(spec.overlayType);
        if (cls != null) {
            try {
                // Needs a public no-argument constructor on each overlay class registered in
                // OverlayInfo.
                result = (SKOverlay) cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                result = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    private OverlaySpecState removeOverlaySpecStateForOverlaySpec(OverlaySpec overlaySpec) {
        OverlaySpecState state = null;
        for (int i = 0; i < overlaySpecStates.size(); i++) {
            OverlaySpecState temp = overlaySpecStates.get(i);
            // Matches by identity, not equality, so the caller must pass the same spec object it
            // queued.
            if (overlaySpec == temp.getOverlaySpec()) {
                state = overlaySpecStates.remove(i);
                break;
            }
        }
        return state;
    }
    /**
     * For the showing overlay, the dialog dismissal is expected to drive the onOverlayDismissed
     * cleanup.
     */
    public void removeOverlay(OverlaySpec overlaySpec) {
        removeOverlaySpecStateForOverlaySpec(overlaySpec);

        if (currentSpecState != null && currentSpecState.getOverlaySpec() == overlaySpec) {
            // The overlay to be removed is the one currently being displayed.
            OverlayDialog dialog = getCurrentOverlayDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void maybeUpdateCurrentOverlay(OverlaySpec overlaySpec) {

        if (currentSpecState != null && overlaySpec == currentSpecState.getOverlaySpec()) {
            OverlayDialog dialog = getCurrentOverlayDialog();
            if (dialog != null) {
                dialog.updateOverlay();
            }
        }
    }

    private OverlayDialog getCurrentOverlayDialog() {
        OverlayDialog dialog = null;
        if (currentDialogRef != null && currentDialogRef.get() != null) {
            dialog = currentDialogRef.get();
        }
        return dialog;
    }

    public static OverlaySpec buildOverlaySpec(Class<? extends SKOverlay> cls) {

        OverlaySpec spec = new OverlaySpec();
        spec.overlayType = OverlayInfo.getInstance().keyForClass(cls);
        return spec;
    }

    @Override
    public void onPrepared() {
        showNextOverlay();
    }

    @Override
    public void onPrepareFailed(OverlaySpecState overlaySpecState) {
        // Removing an entry lets the next ready spec, possibly from the same request, be picked by
        // showNextOverlay.
        overlaySpecStates.remove(overlaySpecState);
        showNextOverlay();
    }

    @Override
    public void onOverlayShown(OverlaySpec overlaySpec, SKOverlay overlay) { }

    /**
     * Assumes an overlay is current; a dismissal arriving with currentSpecState already null would
     * throw.
     */
    @Override
    public void onOverlayDismissed(OverlaySpec overlaySpec, SKOverlay overlay) {

        // An overlay has been dismissed.
        if (currentSpecState.getAPICommonHandlerCallback() != null) {
            // Tells the API layer the request's overlay has been handled before the next overlay
            // is chosen.
            currentSpecState.getAPICommonHandlerCallback().finishedProcessing(
                    currentSpecState.getOverlayRequest());
        }
        overlaySpecStates.remove(currentSpecState);
        currentSpecState = null;
        // Both fields must be cleared before showNextOverlay, or its guards would block the next
        // overlay.
        currentDialogRef = null;
        showNextOverlay();
    }


    /////////////////////////////////////////////////////////////////////////////////
    //
    // Methods for Walk-In
    //
    /////////////////////////////////////////////////////////////////////////////////

    public void enableOverlay(boolean enable) {
        overlayEnabled = enable;
        if (overlayEnabled) {
            showNextOverlay();
        }
    }

    private boolean isWalkinOverlaySpec(OverlaySpec overlaySpec) {
        // Throws if the walk-in class were ever unregistered, because keyForClass would return
        // null.
        return OverlayInfo.getInstance().keyForClass(InstantWalkinSKOverlay.class).equals(overlaySpec.overlayType);
    }

    /**
     * Returns true for walk-in specs even while overlays are disabled. Then no dialog is shown and
     * the spec stays current until handleCurrentWalkinOverlay is called.
     */
    private boolean maybeGoToStoreDetailsForWalkinOverlay() {
        boolean handled = false;
        OverlaySpec overlaySpec = currentSpecState.getOverlaySpec();
        if (isWalkinOverlaySpec(overlaySpec)) {
            // Walk-in overlays open the store details screen instead of showing a dialog.
            handled = true;
            if (overlayEnabled) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("location_id", overlaySpec.locationId);
                params.put("from_walkin", String.valueOf(true));
                Class<? extends AppScreen> appScreenClass = StoreDetailsScreen.class;
                screenGlobals.screenTransitionPerformanceLogger.markTransitionStart();
                PageIdentifierV2 pageIdentifier = new PageIdentifierV2(
                        DetailsActivity.class, appScreenClass, params);
                BaseActivity currentActivity = screenGlobals.appActivityManager
                        .getCurrentActivity();
                // Navigation replaces the dialog. The spec stays current with no dialog reference
                // until the store page shows it (handleCurrentWalkinOverlay).
                currentActivity.goToScreenForPageIdentifierV2(pageIdentifier);
                currentSpecState.setHasWalkinTransitionedToStoreDetails(true);
            }
        }
        return handled;
    }

    /**
     * Shows the deferred walk-in spec as a normal dialog once a current activity exists.
     */
    public void handleCurrentWalkinOverlay() {
        if (currentDialogRef == null && currentSpecState != null) {
            Activity currentActivity = screenGlobals.appActivityManager.getCurrentActivity();
            if (currentActivity != null) {
                createAndShowDialogForCurrentSpecState();
            }
        }
    }
}
