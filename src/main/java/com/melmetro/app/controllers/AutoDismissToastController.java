/*
 * Fades a RelativeLayout in and out over 800 ms each way and can hide it on its own after a set
 * delay. showToast makes the view visible and starts the fade-in. When the fade-in ends,
 * onAnimationEnd reports toastShowing and may schedule hideToastRunnable. That runnable,
 * dismissToast or a click starts the fade-out through hideToast, and the fade-out's end reports
 * toastDismissed, hides the view and resets the flags. hidingToast keeps the fade-out from
 * starting twice, and cancelToast tears everything down at once without any callback.
 */
package com.melmetro.app.controllers;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * A controller for an 'auto-dismiss' toast (i.e., a little box that animates in and stays around for a short time and then
 * animates away of its own accord).
 */
public class AutoDismissToastController implements Animation.AnimationListener, View.OnClickListener
{
	/**
	 * toastShowing fires once the fade-in has finished, userClickedToDismiss fires on a click
	 * before the fade-out begins, and toastDismissed fires after the fade-out ends.
	 */
	public interface IAutoDismissToastCallback
	{
		void toastShowing(AutoDismissToastController tc);
		void toastDismissed(AutoDismissToastController tc);
		void userClickedToDismiss(AutoDismissToastController tc);
	}
	
	private static final int DURATION = 800;
	/**
	 * Any time above this value schedules the auto-hide after fade-in, so 0 hides straight after
	 * the fade-in; -1 or lower leaves the toast up until dismissToast or a click.
	 */
	public static final int DONT_AUTO_DISMISS = -1;
	
	private final Handler h = new Handler();
	private RelativeLayout toast;
	/**
	 * True from showToast until the fade-out ends or cancelToast runs, and while true further
	 * showToast calls are ignored.
	 */
	private boolean isToastVisible = false;
	private boolean hidingToast = false;
	private int autoDismissTime;
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;
	private IAutoDismissToastCallback callback;
	
	private Runnable hideToastRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The guard means a click and a timer firing close together start only one fade-out.
			if (!hidingToast)
			{
				hidingToast = true;
				hideToast();
			}
		}
	};
	
	public AutoDismissToastController(RelativeLayout toast)
	{
		this.toast = toast;		
	}
	
	public void destroy()
	{
		cancelToast();
		toast = null;
	}
	
    public void cancelToast()
    {
    	// Both animation listeners are removed below, so onAnimationEnd never runs for a cancelled
    	// toast and no callback is reported; the view is hidden immediately and both flags reset
    	// so showToast works again.
    	callback = null;
    	
    	if (h != null)
    	{
    		h.removeCallbacks(hideToastRunnable);
    	}
    	
		if (fadeIn != null)
		{
			fadeIn.setAnimationListener(null);
			fadeIn.cancel();
			fadeIn = null;
		}

		if (fadeOut != null)
		{
			fadeOut.setAnimationListener(null);
			fadeOut.cancel();
			fadeOut = null;
		}
		
		if (toast != null)
		{
			toast.clearAnimation();
			toast.setVisibility(View.GONE);
		}
		hidingToast = false;
		isToastVisible = false;
    }
    
    /**
     * Shows the toast and sets it to go away after the given period of time, TIME.
     * You should stop the timer if the user interacts with the UI somehow and call dismissToast() instead.
     */
    public void showToast(IAutoDismissToastCallback cb, int time, boolean clickToDismiss)
    {
    	// A call while already visible is dropped entirely: the existing callback and time are
    	// kept.
    	if (!isToastVisible)
    	{
	    	this.callback = cb;
	    	this.autoDismissTime = time;
	    	isToastVisible = true;

	    	toast.setVisibility(View.VISIBLE);

			fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(DURATION);
			fadeIn.setAnimationListener(this);
			toast.startAnimation(fadeIn);
			
			// When false no listener is set here, though enableClickToDismiss can add one later.
			if (clickToDismiss)
			{
				toast.setOnClickListener(this);
			}
    	}
    }
    
    public void showToast(IAutoDismissToastCallback cb, int time)
    {
    	showToast(cb, time, true);
    }
    
    public void enableClickToDismiss()
    {
    	toast.setOnClickListener(this);
    }

    private void hideToast()
    {
		fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(DURATION);
		fadeOut.setAnimationListener(this);
		if (toast != null)
		{
			toast.startAnimation(fadeOut);
			// Removing the listener stops further clicks from reaching onClick while fading out.
			toast.setOnClickListener(null);
		}
    }
    
    public void dismissToast(int delay)
    {
    	// Removing first keeps a single pending hide, e.g. dismissToast(0) replaces a 5000 ms
    	// auto-hide and hides on the next message loop pass.
    	h.removeCallbacks(hideToastRunnable);
    	h.postDelayed(hideToastRunnable, delay);
    }
    
	public void onAnimationEnd(Animation animation)
	{
		// Identity comparison tells the two animations apart; nulling the field stops cancelToast
		// from cancelling one that already ended.
		if (animation == fadeIn)
		{
			fadeIn = null;
			if (callback != null)
			{
				callback.toastShowing(this);
			}
			
			if (autoDismissTime > DONT_AUTO_DISMISS)
			{
				h.postDelayed(hideToastRunnable, autoDismissTime);
			}
		}
		else if (animation == fadeOut)
		{
			fadeOut = null;
			
			// The callback is cleared after notifying so it is not reported to again for this
			// toast.
			IAutoDismissToastCallback cb = callback;
			
			if (cb != null)
			{
				cb.toastDismissed(this);
				callback = null;
			}
			toast.setVisibility(View.GONE);

			hidingToast = false;
			isToastVisible = false;
		}
	}

	public void onAnimationRepeat(Animation animation)
	{	
	}

	public void onAnimationStart(Animation animation)
	{	
	}

	public void onClick(View v)
	{
		// The callback hears of the click before the fade-out, and toastDismissed still follows
		// when it ends.
		if (hidingToast == false)
		{
			IAutoDismissToastCallback cb = callback;

			if (cb != null)
			{
				cb.userClickedToDismiss(this);
			}

			h.removeCallbacks(hideToastRunnable);
			
			hidingToast = true;
			hideToast();
		}
	}
	
}
