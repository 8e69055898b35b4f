/*
 * Drives one toast view that shows a spinner while a fave is pending, then a filled or an empty
 * heart. It fades in over 300 ms; once a fade-out is scheduled, it starts 1000 ms later and ends
 * with the view set to GONE. The fade-out is a Runnable posted on the shared Handler.
 * clearToastAnimations removes that Runnable and cancels both alpha animations, so each new
 * pending toast drops any earlier fade. onAnimationEnd reacts only to the fade-out: it hides the
 * view and notifies the optional callback.
 */
package com.melmetro.app.offers;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.controllers.AutoDismissToastController;

public class OfferCardToastManager implements Animation.AnimationListener, AutoDismissToastController.IAutoDismissToastCallback {
	
	protected Context context;
	protected IToastManagerCallback callback;
	protected Handler handler;
	protected FrameLayout toastLayout;
	protected ProgressBar toastSpinner;
	protected ImageView toastImage;
	protected AlphaAnimation fadeFaveToastIn;	
	protected AlphaAnimation fadeFaveToastOut;	
	protected AutoDismissToastController autoDismissTextToastController;
	/**
	 * Both durations are in milliseconds: 300 for each fade and 1000 between scheduling and
	 * starting the fade-out.
	 */
	protected static final int FADE_TOAST_DURATION = 300;
	protected static final int FADE_TOAST_OUT_DELAY = 1000;
	
	protected Runnable fadeToastOutRunnable = new Runnable() {
		@Override
		public void run() {
			startFadeToastOut();
		}
	};
	
	public interface IToastManagerCallback {
		public void onFaveToastEnded();
	}
	
	public OfferCardToastManager(Context context, IToastManagerCallback callback, Handler handler, FrameLayout toastLayout) {
		this.context = context;
		this.callback = callback;
		this.handler = handler;
		this.toastLayout = toastLayout;
		// With a null layout the spinner and image stay null. Only hideFaveToast and
		// clearToastAnimations check for that; the show methods dereference the views.
		if(toastLayout != null) {
			this.toastSpinner = (ProgressBar)toastLayout.findViewById(R.id.toast_spinner);
			this.toastImage = (ImageView)toastLayout.findViewById(R.id.toast_image);
		}
	}	

	/**
	 * After this the handler and layout are null, so only the null-checking methods remain usable.
	 */
	public void destroy() {
		clearToastAnimations();
		if(autoDismissTextToastController != null) {
			autoDismissTextToastController.cancelToast();
		}
		context = null;
		callback = null;
		handler = null;
		toastLayout = null;
		toastSpinner = null;
	}
	
	public void cancelAutoDismissControllers() {
		if(autoDismissTextToastController != null) {
			autoDismissTextToastController.cancelToast();
		}
	}
	
	public void hideFaveToast() {
		clearToastAnimations();
		if(toastLayout != null) {
			toastLayout.setVisibility(View.GONE);			
		}
	}
	
	public void showFavePending() {
		cancelAutoDismissControllers();
		showLoadingToast();
	}
	
	public void showToastFaved() {
		toastImage.setVisibility(View.VISIBLE);
		toastImage.setImageResource(R.drawable.fave_button_icon_pink);
		toastSpinner.setVisibility(View.GONE);
	}
	
	public void showToastUnfaved() {
		toastImage.setVisibility(View.VISIBLE);
		toastImage.setImageResource(R.drawable.unfave_heart);
 		toastSpinner.setVisibility(View.GONE);
	}
	
	public void showLoadingToast() {
		clearToastAnimations();
		toastLayout.setVisibility(View.VISIBLE);		
		toastImage.setVisibility(View.GONE);			
		toastSpinner.setVisibility(View.VISIBLE);
	}
	
	protected void clearToastAnimations() {
		if(handler != null ) {
			handler.removeCallbacks(fadeToastOutRunnable);
		}
		if(fadeFaveToastOut != null) {
			// The listener is detached before cancel, so the cancelled fade-out's end callback
			// cannot hide a toast that is being reshown.
			fadeFaveToastOut.setAnimationListener(null);
			fadeFaveToastOut.cancel();
		}
		if(fadeFaveToastIn != null) {
			fadeFaveToastIn.setAnimationListener(null);
			fadeFaveToastIn.cancel();
		}
		if(toastLayout != null) {
			toastLayout.clearAnimation();
		}			
	}

	public void startToastFadeIn() {
		showFavePending();	
		// Each fade-in is a fresh AlphaAnimation stored in the field, which lets onAnimationEnd
		// tell animations apart by identity.
		fadeFaveToastIn = new AlphaAnimation(0,1);
		fadeFaveToastIn.setDuration(FADE_TOAST_DURATION);			
		fadeFaveToastIn.setAnimationListener(this);
		toastLayout.startAnimation(fadeFaveToastIn);
	}
	
	public void scheduleToastFadeOut() {
		// Each call posts the Runnable again; clearToastAnimations removes every pending copy at
		// once.
		handler.postDelayed(fadeToastOutRunnable, FADE_TOAST_OUT_DELAY);
	}
	
	protected void startFadeToastOut() {
		// Skipped if the toast was already hidden during the delay, for example by hideFaveToast.
		if(toastLayout.getVisibility() == View.VISIBLE) {
			fadeFaveToastOut = new AlphaAnimation(1, 0);
			fadeFaveToastOut.setDuration(FADE_TOAST_DURATION);			
			fadeFaveToastOut.setAnimationListener(this);
			toastLayout.startAnimation(fadeFaveToastOut);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Ends of the fade-in, or of an animation already replaced, are ignored. Nulling the field
		// before hiding keeps clearToastAnimations from cancelling it again.
		if(animation == fadeFaveToastOut) {
			fadeFaveToastOut = null;
			hideFaveToast();
			if(callback != null) {
				callback.onFaveToastEnded();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	
	/**
	 * A failure hides the toast at once with no fade; success shows the matching heart, then fades
	 * out after the delay.
	 */
	public void onFaveCompleted(boolean succeeded, boolean isFaved) {
		if(succeeded) {
			if(isFaved) {
				showToastFaved();
			} else {
				showToastUnfaved();
			}
			scheduleToastFadeOut();
		} else {
			hideFaveToast();
		}
	}

	@Override
	public void toastShowing(AutoDismissToastController toast) {
	}

	@Override
	public void userClickedToDismiss(AutoDismissToastController toast) {
		toastDismissed(toast);
	}

	@Override
	public void toastDismissed(AutoDismissToastController toast) {
	}
}
