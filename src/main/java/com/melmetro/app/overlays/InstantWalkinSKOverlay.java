package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * A display layer for a walkin
 */
public class InstantWalkinSKOverlay extends AwardSKOverlay implements IImageCallback, WalkinAnimationController.IWalkinAnimationControllerCallback {

	// events
	public static final String CHECKMARK_ANIMATION_FINISHED = "CHECKMARK_ANIMATION_FINISHED";
	public static final String POINTS_EARNED_KEY = "POINTS_EARNED_KEY";
	public static final String WALKIN_FINISHED_OFFLINE = "WALKIN_FINISHED_OFFLINE";
	public static final String WALKIN_FINISHED_WITH_ERROR = "WALKIN_FINISHED_WITH_ERROR";
	
	// delay for the ball enter animation
	private static final int START_BALL_ENTER_DELAY = 400;
	// checkmark animation delay and fade out duration
	private static final int CHECKMARK_BACKGROUND_FADE_DELAY = 500;
	private static final int CHECKMARK_BACKGROUND_FADE_DURATION = 200;
	
	private boolean isOnline;
	private Context context;
	private String presenceCode;
	private String awardStoreLogoUrl;
	private SKLogger logger;
	private String errMsg;
	private String extraWalkinMsg;
	private boolean hasUpdated = false;
	
	@Override
	public void init(ScreenGlobals sg, OverlaySpec spec) {
		super.init(sg, spec);
		this.logger = sg.logger;
	}
	
	@Override
	public void destroy() {
		Logger.getInstance().d(Area.WALKIN.getValue(), "InstantWalkinSKOverlay destroyed. If this line happens before ", new Object[0]);
		// Drops a queued ball enter so it cannot run after the overlay is torn down.
		handler.removeCallbacks(showBubble);
		// Cancels the pending store logo fetch so receivedResponse is not called on a destroyed
		// overlay.
		imageManager.cancel(this);
		// Fields are cleared before super.destroy(), so any callback arriving afterwards must
		// tolerate nulls here.
		logger = null;
		awards = null;
		errMsg = null;
		extraWalkinMsg = null;
		super.destroy();
	}

	@Override
	public View createView(Context context) {
		super.createView(context);
		// Kept so receivedResponse can tell the store logo reply apart from images fetched by the
		// parent class.
		this.presenceCode = spec.presenceCode;
		this.awardStoreLogoUrl = spec.awardStoreLogo;
		this.context = context;
		walkinAnimController.setCallback(this);

		if (spec.awardStoreLogo != null) {
			// Only a non-null logo URL is fetched; with no logo, storeLogo keeps whatever the
			// layout gives it.
			imageManager.fetch(spec.awardStoreLogo, this);
		}
		
		return mainView;
	}
	
	/**
	 * setup the Store logo
	 */
	@Override
	public void receivedResponse(String uri, DataResponse response) {
		// if the response is for the store logo
		if (uri.equals(awardStoreLogoUrl)) {
			// if the logo image was actually fetched
			if (response != null && response.responseData != null) {
				// A response with null data leaves the current logo in place; only a non-null
				// payload is applied.
				Bitmap b = (Bitmap) response.responseData;
				storeLogo.setImageBitmap(b);
			}
		} else {
			// Any other URI belongs to the parent class, so it is passed on untouched.
			super.receivedResponse(uri, response);
		}
	}
	
	/**
	 * Called when the overlay is shown. Adds a delayed start to the ball enter animation
	 */
	@Override
	public void onOverlayShown(Context context, OverlaySpec spec) {
		super.onOverlayShown(context, spec);

		// cancel a pending ball enter that hasn't run yet
		if (!ballDisplayed) {
			// If the overlay is shown again before the delayed ball enter has run, the old post is
			// dropped so only one start is ever queued.
			handler.removeCallbacks(showBubble);
		}
		
	    // the awards this walkin contains
		this.awards = spec.awards == null ? null : new ArrayList<>(spec.awards);
		isOnline = TypeUtils.isTrue(spec.awardIsOnline);
		errMsg = spec.awardErrorMessage;
		extraWalkinMsg = spec.awardExtraMessage;
		
        // log the walkin animation started
        final SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.eventType = 122;
        clientLogRecord.presenceCode = presenceCode;
        logger.logPersistentEvent(clientLogRecord);
		
		// show the welcome
		showWelcome(context);
		// The ball enters 400 ms after the greeting; showBubble sets ballDisplayed once it runs.
		handler.postDelayed(showBubble, START_BALL_ENTER_DELAY);
		// State 2 means the award was already collected: the failure is shown and the server is
		// reported as reached, but not online.
		if (spec.awardOverlayState == 2) {
			showFailure(context.getResources().getString(R.string.walkin_animation_already_collected_message));
			walkinAnimController.serverReached(false);
		} else if (spec.awardOverlayState == 1) {
			// State 1 means the response is already here, so the update path runs at once and does
			// not wait for a later call.
			onOverlayUpdated(context);
		}
	}
	
	private void showWelcome(Context context) {
		// show the welcome
		String s;
		// Falls back to the default user name when there is no profile or no first name.
		if (profileInfo.profile == null || profileInfo.profile.firstName == null) {
			s = context.getResources().getString(R.string.default_user_name);
		} else {
			s = profileInfo.profile.firstName;
		}
		nameText.setText(String.format(context.getResources().getString(R.string.walkin_animation_greeting_with_user_name), s));
		
		// play the reveal sound
		soundManager.play(context, R.raw.reveal_bright);

	}
	
	@Override
	public void onOverlayUpdated(Context context) {
		// Guarded so a second update, from onOverlayShown and from the caller, cannot set up
		// rewards or flip the ball twice.
		if (!hasUpdated) {
			// the offers this walkin contains
			this.awards = spec.awards == null ? null : new ArrayList<>(spec.awards);
			isOnline = TypeUtils.isTrue(spec.awardIsOnline);
			errMsg = spec.awardErrorMessage;
			extraWalkinMsg = spec.awardExtraMessage;
			walkinAnimController.setupRewardsView(spec.pointsResponse, rewardsDataController.getReward(profileInfo.getSelectedRewardId()));
			if (!isOnline) {
				// Offline takes priority over a missing award list, so only one failure flip is
				// set up.
				showNoReceptionFailure();
			} else if (awards == null) {
				showFailure(errMsg);
			}
			// Must run after the failure view is prepared, so the controller flips to the right
			// face.
			walkinAnimController.serverReached(isOnline);
			hasUpdated = true;
			
			if (isOnline) {
				updateOnlineDisplay();
			}
		}
	}

	public void updateOnlineDisplay() {
		// if there are real offers, show the kicks
		if (awards != null && awards.size() > 0) {
			// log the walkin animation offer details
	        final SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
	        clientLogRecord.eventType = 124;
	        clientLogRecord.presenceCode = presenceCode;
	        logger.logPersistentEvent(clientLogRecord);
			setupAwardCountAndLogo(awards);
		}
	}
	
	/**
	 * Handles a situation when user reception fails
	 */
	private void showNoReceptionFailure() {
		failureBall.findViewById(R.id.no_cell_reception).setVisibility(View.VISIBLE);
		walkinAnimController.setupFailureWalkinFlip();
	}
	
	/**
	 * Handles a situation when there are no offers or an error is shown
	 */
	private void showFailure(String errorMessage) {
		// show the error body
		RelativeLayout defaultFailure = (RelativeLayout)failureBall.findViewById(R.id.default_failure);
		TextView messageHeader = (TextView)defaultFailure.findViewById(R.id.message_header);
		TextView message = (TextView)defaultFailure.findViewById(R.id.message);
		messageHeader.setText(context.getResources().getString(R.string.common_alert_oops));
		// A null server message is replaced by the default error text, so the body is never left
		// blank.
		if (errorMessage != null) {
			message.setText(errorMessage);
		} else {
			// set a default message
			message.setText(context.getResources().getString(R.string.walkin_animation_default_error_message));
		}
		defaultFailure.setVisibility(View.VISIBLE);
		
		walkinAnimController.setupFailureWalkinFlip();
	}

	///////////////////////////////////////////////////////////////////////////////
	// Walkin Animation Controller callbacks
	@Override
	public void onInitialGreetingShown() {
		enableFacebookPostWalkinFeatureIfNeeded();
		// if we've got an extraWalkinMsg, set it up for display
		if (!TextUtils.isEmpty(extraWalkinMsg)) {
			TextView extraWalkinText = (TextView) extraWalkinView.findViewById(R.id.extra_walkin_message);
			extraWalkinText.setText(extraWalkinMsg);
			extraWalkinView.setVisibility(View.VISIBLE);
			walkinAnimController.setupExtraWalkinMsg();
		}
	}
	
	@Override
	public void onKicksShown() {
		// The success flip runs only when online with awards; otherwise the failure flip set up
		// earlier stays in place.
		if (isOnline && awards != null) {
			walkinAnimController.setupSuccessfulWalkinFlip();
		}
	}	

	@Override
	public void onRewardsShown() {
	}
	
    @Override
	public void onCheckmarkAnimatingOut() {
		// animating out the background
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setStartOffset(CHECKMARK_BACKGROUND_FADE_DELAY);
		anim.setDuration(CHECKMARK_BACKGROUND_FADE_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setFillAfter(true);
		mainView.startAnimation(anim);
	}
    
	@Override
	public void onCheckmarkAnimationFinished() {
		// raise the event that the entire walkin animation is over
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Assumes pointsResponse is set by the time the checkmark finishes; a null value here
		// would throw.
		params.put(POINTS_EARNED_KEY, spec.pointsResponse.coinsDelta);
		notificationCenter.notifyEvent(CHECKMARK_ANIMATION_FINISHED, params);
	}

	@Override
	public void onWalkinFinished() {
		// An error takes priority over offline, so at most one of the two events is raised before
		// dismissing.
		if (errMsg != null) {
			notificationCenter.notifyEvent(WALKIN_FINISHED_WITH_ERROR);
		} else if (!isOnline) {
			notificationCenter.notifyEvent(WALKIN_FINISHED_OFFLINE);
		}
		dismiss();
	}
	///////////////////////////////////////////////////////////////////////////////
	
	// starts the ball enter animation after a delay
	private boolean ballDisplayed;
	/**
	 * Posted from onOverlayShown and removed in destroy and when shown again.
	 */
	private Runnable showBubble = new Runnable() {
		@Override
		public void run() {
			walkinAnimController.startBallEnterAnim();
			ballDisplayed = true;
		}
	};
}
