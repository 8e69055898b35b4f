/*
 * A full-size layout that holds at most one overlay view at a time and drives its life cycle.
 * showOverlay asks every callback and then the overlay itself, records the spec and overlay, adds
 * the overlay's view and calls presentOverlay on each callback. It then runs the enter animation,
 * or skips it; when the animation ends the activity is told and, for a positive
 * autoDismissDuration, a delayed dismiss is posted. dismissOverlay plays the exit animation and
 * hides the layer, but the view and the current-overlay state stay until onOverlayRemoved. The
 * helper runnable and listeners hold the layer weakly, and state-changing methods do nothing after
 * destroy.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.util.ThriftHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class OverlayLayerView extends RelativeLayout {

	private static String LOG_TAG = OverlayLayerView.class.getSimpleName();
	/**
	 * When true it enables logging and a translucent red background that shows the layer's bounds.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * A no-argument Handler uses the constructing thread's looper, so the auto-dismiss runs on
	 * that thread.
	 */
	private Handler handler = new Handler();;
	/**
	 * At most one auto-dismiss is pending; it is replaced on each show and nulled when cancelled.
	 */
	private DismissOverlayDelayedRunnable dismissRunnable;
	
	/**
	 * Set together in showOverlay and cleared together in resetCurrentOverlayState. Specs are
	 * compared with ==, so callers must pass back the same OverlaySpec instance.
	 */
	private OverlaySpec currentOverlaySpec = null;
	private SKOverlay currentOverlay = null;
	
	private WeakReference<AppScreenActivity> appScreenActivityRef = null;
	private ArrayList<IOverlayLayerViewCallback> callbacks = new ArrayList<OverlayLayerView.IOverlayLayerViewCallback>();
	
	/**
	 * True from showOverlayInternal until the exit animation ends, whereas isHandlingOverlay stays
	 * true until onOverlayRemoved.
	 */
	private boolean isShowingOverlay = false;
	
	private boolean destroyed = false;
	/**
	 * Both values are copied onto each shown overlay's event logger.
	 */
	private Integer screenEnum = null;
	private Map<String,String> screenParams = null;
	
	/**
	 * Any callback returning false from layerShouldShowOverlay blocks the overlay.
	 */
	public interface IOverlayLayerViewCallback {
		/**
		 * This method is called after the view is added to the hierarchy
		 * 
		 * For now, we use this method to show a native dialog
		 * 
		 */
		public void presentOverlay(OverlayLayerView layer, OverlaySpec overlaySpec);

		public void onOverlayLayerClicked(OverlayLayerView layer, OverlaySpec overlaySpec);

		public boolean layerShouldShowOverlay(OverlayLayerView overlayLayerView, OverlaySpec overlaySpec);
		
	}

	public OverlayLayerView(Context context, AppScreenActivity appScreenActivity, Map<String,String> screenParams, Integer screenEnum) {
		super(context);
			
		this.appScreenActivityRef = new WeakReference<AppScreenActivity>(appScreenActivity);
		this.screenEnum = screenEnum;	
		this.screenParams = screenParams;
		
		ViewId viewId = new ViewId();
		// A fresh ViewId gives the layer its own view id.
		setId(viewId.intValue());
		
		// The listener holds this layer weakly and forwards to onOverlayLayerTouched.
		setOnTouchListener(new OverlayLayerTouchListener(this));
		
		if(DEBUG)
		{
			setBackgroundColor(Color.argb(127, 127, 0, 0));
		}
	}
	
	public void destroy() {
		
		destroyed = true;
		// The guards in addCallback and removeCallback keep them from touching this null list.
		callbacks = null;
		
		setOnTouchListener(null);
		
		if (dismissRunnable != null) {
			handler.removeCallbacks(dismissRunnable);
			dismissRunnable = null;
		}
		
		// The current spec and overlay stay set here; the activity is only asked to remove them.
		if ((currentOverlaySpec != null) && (currentOverlay != null)) {
			getAppScreenActivity().removeOverlay(currentOverlaySpec);
		}
		
	}
	
	public void addCallback(IOverlayLayerViewCallback callback) {
		if (!destroyed) {
			callbacks.add(callback);
		}
		
	}
	
	public void removeCallback(IOverlayLayerViewCallback callback) {
		if (!destroyed) {
			callbacks.remove(callback);
		}
	}
	
	public SKOverlay getOverlay(OverlaySpec overlaySpec) {
		
		// Returns the overlay only for the identical spec instance; an equal but distinct
		// OverlaySpec gets null.
		SKOverlay overlay = destroyed || overlaySpec != currentOverlaySpec ? null : currentOverlay;
		return overlay;
	}
	
	public SKOverlay getCurrentOverlay() {
		return currentOverlay;
	}
	
	public void onOverlayRemoved(OverlaySpec overlaySpec) {
		if (!destroyed) {
			// Any pending auto-dismiss is cancelled whichever spec is passed.
			cancelDismissRunnableForOverlaySpec(overlaySpec);
			
			// With a different spec, the current view stays attached and the overlay is not
			// destroyed, yet the state below is still reset.
			if (overlaySpec == currentOverlaySpec) {
				removeOverlayViewForSpec(overlaySpec);
				currentOverlay.destroy();
			}
			
			resetCurrentOverlayState();
		}
	}
	
	protected boolean shouldShowOverlay(OverlaySpec overlaySpec, SKOverlay overlay) {
		
		boolean shouldShow = true;
		
		// Iterating a copy lets a callback add or remove callbacks without breaking the loop.
		ArrayList<IOverlayLayerViewCallback> callbacks = cloneCallbacks();
		
		for (IOverlayLayerViewCallback callback : callbacks) {
			if (!callback.layerShouldShowOverlay(this, overlaySpec)) {
				shouldShow = false;
				break;
			}
		}
		
		if (shouldShow) {
			// The overlay is consulted only after every callback has agreed.
			shouldShow = overlay.shouldShowOverlay(overlaySpec);
		}
		
		return shouldShow;
	}
	
	public boolean showOverlay(OverlaySpec overlaySpec, SKOverlay overlay) {
		
		boolean shown = false;
		
		if (DEBUG) { Log.d(LOG_TAG, "showOverlay: start"); }
	
		do { // dummy do for easy termination
			
			if (destroyed) {
				break;
			}
			
			// Only support one overlay at a time
			
			if ((currentOverlay != null) || (currentOverlaySpec != null)) {
				// A second show returns false until onOverlayRemoved resets the state;
				// dismissOverlay alone does not free the slot.
				break;
			}
			
			if (!shouldShowOverlay(overlaySpec, overlay)) {
				if (DEBUG) { Log.e(LOG_TAG, "showOverlayInternal: view controller does not want to show this overlay"); }
				
				break;
			}
			
			// Set before showOverlayInternal, which reads currentOverlay.
			currentOverlaySpec = overlaySpec;
			
			currentOverlay = overlay;

			showOverlayInternal(overlaySpec, overlay);
			
			if (DEBUG) { Log.d(LOG_TAG, "showOverlay: end"); }
			
			shown = true;
			
		} while (false);
		
		return shown;
	}
	
	public void onOverlayUpdated(Context context, OverlaySpec overlaySpec) {
		if (!destroyed) {
			if (overlaySpec == currentOverlaySpec) {
				// Only the current spec instance is passed on to its overlay.
				currentOverlay.onOverlayUpdated(context);
			}
		}
	}
	
	public void cancelOverlayAutoDismiss(OverlaySpec overlaySpec) {
		if (!destroyed) {
			// Cancels whatever auto-dismiss is pending, whichever spec is passed.
			if (dismissRunnable != null) {
				
				if (dismissRunnable != null) {
					dismissRunnable.cancel();
					handler.removeCallbacks(dismissRunnable);
					dismissRunnable = null;
				}
			}
		}
	}
	
	private void resetCurrentOverlayState() {
	
		isShowingOverlay = false;
		
		currentOverlay = null;
		currentOverlaySpec = null;
	}
	
	public void dismissOverlay(OverlaySpec overlaySpec) {
		
		if (DEBUG) { Log.d(LOG_TAG, "dismissOverlay: start"); }
		
		do { // dummy do for easy termination
			
			if (destroyed) {
				break;
			}
			
			// The timer is cancelled even when the spec does not match.
			cancelDismissRunnableForOverlaySpec(overlaySpec);
			
			if (overlaySpec != currentOverlaySpec) {
				Log.e(LOG_TAG, "dismisOverlay: wrong spec");
				break;
			}
			
			// The overlay's own view is the fallback target when it gives no separate animating
			// view.
			View view = currentOverlay.getView();
			
			Animation exitAnimation = currentOverlay.getOverlayExitAnimation(getContext());
			
			if (exitAnimation == null) {
				// Without an exit animation, dismissal finishes synchronously.
				onAnimationEndOverlayExit(overlaySpec, currentOverlay);
			}
			else {
				
				View animatingView = currentOverlay.getOverlayExitAnimatingView(getContext());
				if (animatingView == null) {
					
					if (DEBUG) { Log.d(LOG_TAG, "dismissOverlay: animating view is null"); }
					animatingView = view;
				}
				// If the layer or overlay is collected before the animation ends, the exit steps
				// never run and the activity is not told.
				exitAnimation.setAnimationListener(new OverlayExitAnimationListener(this, overlaySpec, currentOverlay));
				animatingView.startAnimation(exitAnimation);
			}
			
			if (DEBUG) { Log.d(LOG_TAG, "dismissOverlay: end"); }
			
		} while (false);
		
	}
	
	/**
	 * Removes only the overlay's view; the spec, overlay and flags are left for the caller to
	 * reset.
	 */
	public void removeOverlayViewForSpec(OverlaySpec overlaySpec) {
		
		if (!destroyed) {
			
			if (DEBUG) { Log.d(LOG_TAG, "removeOverlay: start"); }
			
			do { // dummy do for easy termination
				
				if (currentOverlaySpec == null) {
					break;
				}
				
				if (overlaySpec != currentOverlaySpec) {
					break;
				}
				
				View view = currentOverlay.getView();
				if (view != null) {
					removeView(view);
				}
				
				if (DEBUG) { Log.d(LOG_TAG, "removeOverlay: end"); }
				
			} while (false);
		}
		
	}
	
	/**
	 * Posted by onAnimationEndOverlayEnter and fired after the spec's auto-dismiss delay.
	 */
	private static class DismissOverlayDelayedRunnable implements Runnable {

		private WeakReference<OverlayLayerView> layerRef = null;
		private OverlaySpec overlaySpec = null;
		private boolean cancelled = false;

		public DismissOverlayDelayedRunnable(OverlayLayerView layer, OverlaySpec overlaySpec) {
			
			this.layerRef = new WeakReference<OverlayLayerView>(layer);
			
			this.overlaySpec = overlaySpec;
		}

		@Override
		public void run() {
			do { // dummy do for easy termination
				
				// The flag turns a run after cancel into a no-op.
				if (cancelled) {
					break;
				}
				
				OverlayLayerView layer = layerRef.get();
				if (layer == null) {
					Log.e(LOG_TAG, "DismissOverlayDelayedRunnable: invalid layer");
					break;
				}
				
				final long autoDismissDuration = ThriftHelper.getLong(overlaySpec.autoDismissDuration, 0L);
				// The duration is read again with 0 as the fallback; zero or less means no
				// dismiss.
				if (autoDismissDuration <= 0) {
					break;
				}
				
				layer.onDismissOverlayDelayed(overlaySpec);
				
			} while (false);
		}

		public void cancel() {
			cancelled = true;
		}
	}
	
	/**
	 * Holds the layer and overlay weakly, so a collected layer or overlay just ends the enter
	 * sequence with a log.
	 */
	private static class OverlayEnterAnimationListener implements Animation.AnimationListener {
		
		private WeakReference<OverlayLayerView> layerRef = null;
		private WeakReference<SKOverlay> overlayRef = null;
		private OverlaySpec overlaySpec = null;
		
		public OverlayEnterAnimationListener(OverlayLayerView layerView, OverlaySpec overlaySpec, SKOverlay view) {
			this.layerRef = new WeakReference<OverlayLayerView>(layerView);
			this.overlaySpec = overlaySpec;
			this.overlayRef = new WeakReference<SKOverlay>(view);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
			do { // dummy do for easy termination
				
				OverlayLayerView layer = layerRef.get();
				if (layer == null) {
					Log.e(LOG_TAG, "OverlayEnterAnimationListener.onAnimationEnd: invalid layer");
					break;
				}
				
				SKOverlay overlay = overlayRef.get();
				if (overlay == null) {
					Log.e(LOG_TAG, "OverlayEnterAnimationListener.onAnimationEnd: invalid overlay");
					break;
				}
				
				layer.onAnimationEndOverlayEnter(overlaySpec, overlay);
				
				
			} while (false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// Nothing to do
		}

		@Override
		public void onAnimationStart(Animation animation) {
			do { // dummy do for easy termination
				
				OverlayLayerView layer = layerRef.get();
				if (layer == null) {
					Log.e(LOG_TAG, "OverlayEnterAnimationListener.onAnimationStart: invalid layer");
					break;
				}
				
				SKOverlay overlay = overlayRef.get();
				if (overlay == null) {
					Log.e(LOG_TAG, "OverlayEnterAnimationListener.onAnimationStart: invalid overlay");
					break;
				}
				
				layer.onAnimationStartOverlayEnter(overlaySpec, overlay);

			} while (false);
		}
		
	}
	
	/**
	 * Holds references weakly like the enter listener; a collected layer or overlay means
	 * onAnimationEndOverlayExit is skipped.
	 */
	private static class OverlayExitAnimationListener implements Animation.AnimationListener {
	
		private WeakReference<OverlayLayerView> layerRef = null;
		private WeakReference<SKOverlay> overlayRef = null;
		private OverlaySpec overlaySpec = null;
		
		public OverlayExitAnimationListener(OverlayLayerView layerView, OverlaySpec overlaySpec, SKOverlay view) {
			
			this.layerRef = new WeakReference<OverlayLayerView>(layerView);
			this.overlaySpec = overlaySpec;
			this.overlayRef = new WeakReference<SKOverlay>(view);
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			do { // dummy do for easy termination
				
				OverlayLayerView layer = layerRef.get();
				if (layer == null) {
					Log.e(LOG_TAG, "OverlayExitAnimationListener.onAnimationEnd: invalid layer");
					break;
				}
				
				SKOverlay overlay = overlayRef.get();
				if (overlay == null) {
					Log.e(LOG_TAG, "OverlayExitAnimationListener.onAnimationEnd: invalid overlay");
					break;
				}
				
				layer.onAnimationEndOverlayExit(overlaySpec, overlay);
				
				
			} while (false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// Nothing to do
		}

		@Override
		public void onAnimationStart(Animation animation) {
			do { // dummy do for easy termination
				
				OverlayLayerView layer = layerRef.get();
				if (layer == null) {
					break;
				}
				
				SKOverlay overlay = overlayRef.get();
				if (overlay == null) {
					Log.e(LOG_TAG, "OverlayExitAnimationListener.onAnimationStart: invalid overlay");
					break;
				}
				
				layer.onAnimationStartOverlayExit(overlaySpec, overlay);
				
			
			} while (false);
		}
		
	}

	private void showOverlayInternal(OverlaySpec overlaySpec, SKOverlay overlay) {
		
		if (DEBUG) { Log.d(LOG_TAG, "showOverlayInternal: start"); }
		
		// Set before the callbacks run, so isShowingOverlay is already true inside presentOverlay.
		isShowingOverlay = true;
		
		overlay.eventLogger.screenEnum = screenEnum;
		overlay.eventLogger.addScreenParams(screenParams);
		
		// currentOverlay is the overlay passed in, since showOverlay has just stored it.
		View overlayView = currentOverlay.createView(getContext(), getAppScreenActivity(), overlaySpec, this);
		assert (overlayView != null);
		addView(overlayView);
		
		// Iterates the live list, not a copy; it is null only after destroy.
		if (callbacks != null) {
			for (IOverlayLayerViewCallback callback : callbacks) {
				callback.presentOverlay(this, overlaySpec);
			}
		}
		
		final Animation enterAnimation = overlay.getOverlayEnterAnimation(getContext());
		// Without an enter animation the shown steps run immediately.
		if (enterAnimation == null) {
			onAnimationEndOverlayEnter(overlaySpec, currentOverlay);
		}
		else {
			final View animatingView = overlay.getOverlayEnterAnimatingView(getContext());
			
			// The animation may target a subview the overlay chooses; otherwise the whole overlay
			// view.
			View view = animatingView != null ? animatingView : overlayView;
			overlayView.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			
			enterAnimation.setAnimationListener(new OverlayEnterAnimationListener(this, overlaySpec, currentOverlay));
			view.startAnimation(enterAnimation);
		}	
		
		if (DEBUG) { Log.d(LOG_TAG, "showOverlayInternal: end"); }
	}
	
	/**
	 * Back is treated like a tap on the layer and is consumed only while an overlay is visible.
	 */
	public boolean onBackPressed() {
		
		boolean handled = false;
		
		if (!destroyed && isShowingOverlay()) {
			
			notifyCallbacksOverlayClicked();
			
			handled = true;
		}
		
		return handled;
	}
	
	private void onAnimationStartOverlayEnter(OverlaySpec overlaySpec, SKOverlay overlay) {
		// Nothing to do for now
	}
	
	/**
	 * Example: autoDismissDuration 3000 posts the runnable 3000 ms after the enter animation ends;
	 * it then calls onDismissOverlayDelayed, which asks the activity to dismiss.
	 */
	private void onAnimationEndOverlayEnter(OverlaySpec overlaySpec, SKOverlay overlay) {
		
		do { // dummy do for easy termination
			
			if (destroyed) {
				break;
			}
			
			View overlayView = overlay.getView();
			if (overlayView != null) {
				overlayView.setVisibility(View.VISIBLE);
				setVisibility(View.VISIBLE);
			}
			
			// The activity hears about the overlay only after the enter animation has finished.
			getAppScreenActivity().onOverlayShown(overlaySpec);
	
			final long autoDismissDuration = ThriftHelper.getLong(overlaySpec.autoDismissDuration, 0L);
			if (autoDismissDuration <= 0) {
				break;
			}
			
			dismissRunnable = new DismissOverlayDelayedRunnable(this, overlaySpec);
			
			handler.postDelayed(dismissRunnable, autoDismissDuration);
			
			
		} while (false);
	}
	
	private void onAnimationStartOverlayExit(OverlaySpec overlaySpec, SKOverlay overlay) {
		// Nothing to do for now
	}
	
	/**
	 * Hides the layer but keeps the overlay view attached; removal waits for onOverlayRemoved.
	 */
	private void onAnimationEndOverlayExit(OverlaySpec overlaySpec, SKOverlay overlay) {
		
		do { // dummy do for easy termination
			
			if (destroyed) {
				break;
			}
			
			View overlayView = overlay.getView();
			if (overlayView != null) {
				overlayView.setVisibility(View.INVISIBLE);
			}
			setVisibility(View.INVISIBLE);
	
			isShowingOverlay = false;
	
			getAppScreenActivity().onOverlayDismissed(overlaySpec);
			
		} while (false);
	}
	
	public boolean isShowingOverlay() {
		return isShowingOverlay;
	}
	
	/**
	 * True while any overlay is held, including during and after its exit animation until
	 * onOverlayRemoved.
	 */
	public boolean isHandlingOverlay() {
		boolean isHandling = (currentOverlay != null) || (currentOverlaySpec != null);
		return isHandling;
	}
	
	/**
	 * The timer is cleared first so a later cancel has nothing to remove, then dismissal goes
	 * through the activity.
	 */
	private void onDismissOverlayDelayed(OverlaySpec overlaySpec) {
		
		cancelDismissRunnableForOverlaySpec(overlaySpec);
		
		AppScreenActivity appScreenActivity = getAppScreenActivity();
		appScreenActivity.dismissOverlay(overlaySpec);
		
	}
	
	private boolean onOverlayLayerTouched(View view, MotionEvent event) {
		
		boolean retVal = false;
		
		boolean isTapThrough = false;
		boolean isTapToDismiss = false;
		
		boolean doCallbackAction = false;
		
		do { // dummy do for easy termination
			
			if (destroyed) {
				break;
			}
			
			// With no current spec, tap-to-dismiss stays false.
			if (currentOverlaySpec != null) {
				isTapToDismiss = currentOverlaySpec.tapToDismiss;
			}

			if (isTapThrough) {
				// If this overlay is tap-through, we return false so that it bubbles up to the root view
				retVal = false;
				doCallbackAction = true;
			}
			else if (isTapToDismiss) {
				// If this is a tap-to-dismiss overlay, we return true to consume the event
				retVal = true;
				doCallbackAction = true;
			}
			else {
				// Otherwise we return true to consume, and only notify the callbacks on the UP action
				retVal = true;
				// Example: a tap on an overlay that is not tap-to-dismiss consumes DOWN and MOVE
				// silently and notifies once on UP; a tap-to-dismiss overlay notifies on every
				// action of the gesture.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					doCallbackAction = true;
				}
			}
			
			// No notice is sent once the exit animation has finished.
			if (doCallbackAction && isShowingOverlay()) {
				notifyCallbacksOverlayClicked();
			}
			
		} while (false);
		
		return retVal;
	}
	
	private void notifyCallbacksOverlayClicked() {
		
		ArrayList<IOverlayLayerViewCallback> callbacks = cloneCallbacks();
		for (IOverlayLayerViewCallback callback : callbacks) {
			// The spec passed is non-null here, because callers check isShowingOverlay first.
			callback.onOverlayLayerClicked(this, currentOverlaySpec);
		}
	}
	
	private ArrayList<IOverlayLayerViewCallback> cloneCallbacks() {
		
		// A shallow copy of the list; the callback objects are shared.
		return (ArrayList<OverlayLayerView.IOverlayLayerViewCallback>)callbacks.clone();
	}
	
	/**
	 * Returns true only when a pending runnable was actually cancelled.
	 */
	private boolean cancelDismissRunnableForOverlaySpec(OverlaySpec overlaySpec) {
		
		boolean retVal = false;
		
		do { // dummy do for easy termination
			
			if (destroyed) {
				break;
			}
			
			if (dismissRunnable == null) {
				break;
			}
		
			dismissRunnable.cancel();
			handler.removeCallbacks(dismissRunnable);
			dismissRunnable = null;
			
			retVal = true;
			
		} while (false);
		
		return retVal;
	}
	
	private AppScreenActivity getAppScreenActivity() {
		return appScreenActivityRef.get();
	}
	
	/**
	 * Returns false, so the touch is not consumed, once the layer has been collected.
	 */
	private static class OverlayLayerTouchListener implements View.OnTouchListener {
		
		WeakReference<OverlayLayerView> overlayLayerViewRef = null;
		
		public OverlayLayerTouchListener(OverlayLayerView layer) {
			overlayLayerViewRef = new WeakReference<OverlayLayerView>(layer);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			boolean retVal = false;
			
			do { // dummy do for easy termination
				
				OverlayLayerView layerView = overlayLayerViewRef.get();
				if (layerView == null) {
					break;
				}
				
				retVal = layerView.onOverlayLayerTouched(view, event);
				
			} while (false);
			
			return retVal;
		}
		
	}
	
	
}
