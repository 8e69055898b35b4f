/*
 * Click listener for the phone verification button. It launches the verification flow only for
 * users who are registered but not yet phone-verified. For everyone else there is nothing to
 * verify, so the overlay just closes. Without a current activity the click does nothing.
 */
package com.melmetro.app.overlays.actionhandlers;

import android.app.Activity;
import android.view.View;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;

public class VerifyPhoneActionHandler implements View.OnClickListener {
	private OverlayActionConfigurator.IOverlayActionProcessor processor = null;
	private AppActivityManager appActivityManager = null;
	private UserAccount userAccount = null;
	private OverlayButtonAction action = null;
    private PhoneVerificationController phoneVerificationController;

	public VerifyPhoneActionHandler(OverlayActionConfigurator.IOverlayActionProcessor processor,
			OverlayButtonAction action,	AppActivityManager appActivityManager,
			UserAccount userAccount, PhoneVerificationController phoneVerificationController) {
		this.processor = processor;
		this.action = action;
		this.appActivityManager = appActivityManager;
		this.userAccount = userAccount;
        this.phoneVerificationController = phoneVerificationController;
	}

	@Override
	public void onClick(View v) {
		Activity activity = appActivityManager.getCurrentActivity();
		// The activity is checked only for null and is not otherwise used, so it acts purely as a
		// gate.
		if (activity != null) {
			boolean shouldRemainOpenAfterAction = action.shouldRemainOpenAfterAction;
			// Registered and unverified: the flow starts, and the overlay closes only if the flag
			// is false. Unregistered or already verified: the overlay always closes.
			if (userAccount.isRegistered() && ! userAccount.isPhoneVerified()) {
                phoneVerificationController.launchVerifyPhoneFlow(null);
			}
            else {
                shouldRemainOpenAfterAction = false;
            }
			if (!shouldRemainOpenAfterAction) {
				processor.dismiss();
			}
		}
	}

}
