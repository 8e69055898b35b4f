/*
 * Shows overlays above whatever activity is current by putting one lazily built OverlayLayerView
 * inside a transparent dialog that cannot be cancelled. showOverlay checks the overlay, the screen
 * activity and the context, builds the layer on first use and registers this controller as its
 * callback. The layer then calls presentOverlay, which opens the dialog with the layer as its
 * content. Teardown runs the other way: onOverlayRemoved dismisses the dialog, lets the layer
 * clear its state and detaches the layer so a later dialog can host it again. Taps on a
 * tap-to-dismiss overlay go back through the screen activity's dismissOverlay.
 */
package com.melmetro.app.overlays;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.util.FrameConfigurator;

import java.lang.ref.WeakReference;

public class GlobalOverlayController implements IOverlayController, OverlayLayerView.IOverlayLayerViewCallback{
	
	private static final String LOG_TAG = GlobalOverlayController.class.getSimpleName();
	private static final boolean DEBUG = true;
	
	private AppActivityManager appActivityManager = null;
	/**
	 * Held weakly so this controller does not keep the activity alive; once it is collected,
	 * showOverlay fails and taps are ignored.
	 */
	private WeakReference<AppScreenActivity> appScreenActivityRef = null;
	
	/**
	 * Non-null from presentOverlay until onOverlayRemoved; onOverlayRemoved uses it as the sign
	 * that something is on screen.
	 */
	private OverlayDialog dialog = null;
	/**
	 * Built on the first successful pass through showOverlay and reused for every later overlay.
	 */
	private OverlayLayerView overlayLayer = null;
	
	private FrameConfigurator frameConfigurator = null;
	
	public GlobalOverlayController(AppScreenActivity appScreenActivity, ScreenGlobals screenGlobals) {
		this.appScreenActivityRef = new WeakReference<AppScreenActivity>(appScreenActivity);
		
		appActivityManager = screenGlobals.appActivityManager;
		
	}
	
	/**
	 * The layer, while it still holds an overlay, asks the activity to remove it; this field is
	 * left set.
	 */
	public void destroy() {
		
		if (overlayLayer != null) {
			overlayLayer.destroy();
		}
		
	}

	@Override
	public SKOverlay getOverlay(OverlaySpec overlaySpec) {
		// Null until the first showOverlay has built a layer.
		return overlayLayer == null ? null : overlayLayer.getOverlay(overlaySpec);
	}

	@Override
	public boolean disablesAllGlobalOverlays() {
		return false;
	}

	@Override
	public boolean isHandlingOverlay() {
		boolean isHandling = overlayLayer != null ? overlayLayer.isHandlingOverlay() : false;
		return isHandling;
	}

	@Override
	public boolean showOverlay(OverlaySpec overlaySpec, SKOverlay overlay) {
		
		boolean shown = false;
	
		if (DEBUG) { Log.d(LOG_TAG, "showOverlay: start"); }
		
		// Each failed check breaks out with shown still false.
		do { // dummy do for easy termination
			
			if (overlay == null) {
				Log.e(LOG_TAG, "showOverlay: ----- invalid view controller");
				break;
			}

			// The overlay is asked here before any layer exists; the layer asks it again after its
			// callbacks have agreed.
			if (!overlay.shouldShowOverlay(overlaySpec)) {
				Log.d(LOG_TAG, "showOverlay: ----- VIEW CONTROLLER SAYS NO!");
				break;
			}
			
			AppScreenActivity appScreenActivity = getAppScreenActivity();
			if (appScreenActivity == null) {
				Log.e(LOG_TAG, "showOverlay: invalid appScreenActivity");
				break;
			}
			
			Context context = getContext();
			if (context == null) {
				Log.e(LOG_TAG, "showOverlay: invalid context");
				break;
			}
			
			if (overlayLayer == null) {
				// Null screen params and screen enum are what the layer later stamps onto each
				// overlay's event logger.
				overlayLayer = new OverlayLayerView(context, appScreenActivity, null /* screen params */, null /* screenEnum */);
				overlayLayer.setVisibility(View.VISIBLE);
				// Registering makes presentOverlay, onOverlayLayerClicked and
				// layerShouldShowOverlay below receive the layer's events.
				overlayLayer.addCallback(this);
			}
			
			// False if the layer still holds an earlier overlay, since it keeps only one until
			// onOverlayRemoved clears it.
			shown = overlayLayer.showOverlay(overlaySpec, overlay);
			
			Log.d(LOG_TAG, "showOverlay: end");
			
		} while (false);
		
		return shown;
		
	}

	@Override
	public void dismissOverlay(OverlaySpec overlaySpec) {
		if (overlayLayer != null) {
			overlayLayer.dismissOverlay(overlaySpec);
		}
		
	}

	@Override
	public void onOverlayRemoved(OverlaySpec overlaySpec) {
		if (DEBUG) { Log.d(LOG_TAG, "onOverlayRemoved: start"); }
	
		do { // dummy do for easy termination
			
			// With no dialog open nothing is torn down, and the layer keeps its current overlay.
			if (dialog == null) {
				break;
			}
			
			if (overlayLayer == null) {
				break;
			}
			
			// The dialog closes first, then the layer clears its state.
			dialog.dismiss();
			dialog = null;
			
			// After cleanup the layer is removed from the dialog's view tree, because Android will
			// not set a view that still has a parent as the content of the next dialog.
			overlayLayer.onOverlayRemoved(overlaySpec);
			
			((ViewGroup)overlayLayer.getParent()).removeView(overlayLayer);
			
			if (DEBUG) { Log.d(LOG_TAG, "onOverlayRemoved: end"); }
			
		} while (false);
	}

	@Override
	public void onOverlayUpdated(OverlaySpec overlaySpec) {
		if (overlayLayer != null) {
			// The context passed along is the current activity, not the weakly held screen
			// activity.
			overlayLayer.onOverlayUpdated(getContext(), overlaySpec);
		}
	}

	@Override
	public void cancelOverlayAutoDismiss(OverlaySpec overlaySpec) {
		if (overlayLayer != null) {
			overlayLayer.cancelOverlayAutoDismiss(overlaySpec);
		}
	}
	
	private AppScreenActivity getAppScreenActivity() {
		return appScreenActivityRef.get();
	}
	
	/**
	 * The dialog is built on this context, which is whatever activity appActivityManager reports
	 * as current and may differ from the screen activity.
	 */
	private Context getContext() {
		return appActivityManager.getCurrentActivity();
	}

	@Override
	public void onOverlayLayerClicked(OverlayLayerView layer, OverlaySpec overlaySpec) {
		
		// Only tap-to-dismiss specs react, and dismissal is routed through the screen activity
		// rather than straight to the layer.
		if (overlaySpec.tapToDismiss) {
			AppScreenActivity appScreenActivity = getAppScreenActivity();
			if (appScreenActivity != null) {
				appScreenActivity.dismissOverlay(overlaySpec);
			}
		}
	}

	@Override
	public boolean layerShouldShowOverlay(OverlayLayerView layer, OverlaySpec overlaySpec) {
		// This controller never vetoes an overlay.
		return true;
	}

	@Override
	public void presentOverlay(OverlayLayerView layer, OverlaySpec overlaySpec) {
		
		// Called synchronously from the layer after the overlay view is added, so the layer
		// already has content when the dialog shows.
		dialog = new OverlayDialog(getContext(), frameConfigurator, overlayLayer);
        dialog.show();
    
	}
	
	/**
	 * A dialog whose whole content is the overlay layer.
	 */
	private static class OverlayDialog extends Dialog {
		
		private OverlayLayerView layerView = null;
		private FrameConfigurator frameConfigurator = null;
		
		public OverlayDialog(Context context, FrameConfigurator frameConfigurator, OverlayLayerView layerView) {
			super(context, R.style.Theme_Transparent);
			
			this.frameConfigurator = frameConfigurator;
			this.layerView = layerView;
			
			// Back presses do not close the dialog; dismissal has to come through
			// onOverlayRemoved.
			setCancelable(false);
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Content is attached in onCreate, which runs on the first show(), sized to the
			// maximum screen width and height.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameConfigurator.maxScreenWidth(getContext()), FrameConfigurator.maxScreenHeight(getContext()));
			setContentView(layerView, params);
		}
	}
}
