/*
 * Plays an award overlay through the inherited walkin animation controller and registers itself
 * for that controller's stage callbacks. When awards exist, the award count and logo are set up
 * and a persistent event of type 124 is logged on show. On show it prepares the rewards view,
 * plays the entry sound and posts the ball entry animation. Later callbacks enable sharing after
 * the greeting, flip after the kicks and dismiss when the walkin ends.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class BatchSKOverlay extends AwardSKOverlay implements WalkinAnimationController.IWalkinAnimationControllerCallback {

	private SKLogger logger;


	@Override
	public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
		super.init(screenGlobals, spec);
		logger = screenGlobals.logger;
	}

	@Override
	public View createView(Context context) {
		super.createView(context);

		// Registered right after the superclass builds the view, before onOverlayShown drives the
		// controller.
		walkinAnimController.setCallback(this);
		
		if (awards != null && awards.size() > 0) {
			setupAwardCountAndLogo(awards);
		}

		return mainView;
	}

	@Override
	public void onOverlayShown(Context context, OverlaySpec spec) {
		super.onOverlayShown(context, spec);

		if (awards != null && awards.size() > 0) {
			SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
			rec.eventType = 124;
			logger.logPersistentEvent(rec);
		}

		walkinAnimController.setupRewardsView(this.spec.pointsResponse,
				rewardsDataController.getReward(profileInfo.getSelectedRewardId()));
		walkinAnimController.serverReached(false);

		// Play the entering sound
		soundManager.play(context, R.raw.reveal_bright);

		// Animate balls in
		final String message = spec.message;
		// Posted rather than called directly, so the entry animation starts on a later turn of the
		// handler's queue. The message is captured in a final local for the runnable.
		handler.post(new Runnable() {
			@Override
			public void run() {
				walkinAnimController.startWoohooBallEnterAnim(message);
			}
		});
	}

	@Override
	public void onInitialGreetingShown() {
		enableFacebookPostWalkinFeatureIfNeeded();
	}

	@Override
	public void onKicksShown() {
		walkinAnimController.setupSuccessfulWalkinFlip();
	}

	@Override
	public void onRewardsShown() {
	}

	@Override
	public void onCheckmarkAnimatingOut() {
	}

	@Override
	public void onCheckmarkAnimationFinished() {
	}

	@Override
	public void onWalkinFinished() {
		dismiss();		
	}

}
