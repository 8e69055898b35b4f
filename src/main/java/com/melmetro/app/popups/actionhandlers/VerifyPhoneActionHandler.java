package com.melmetro.app.popups.actionhandlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.melmetro.app.activity.VerifyPhoneActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.account.UserAccount;

public class VerifyPhoneActionHandler implements View.OnClickListener {
	/*******************************************************************
	 * Looks for the current activity using the provided appActivityManager.
	 * If no activity is found, does nothing. If the current user is
	 * registered but not phone-verified, launches the VerifyPhoneActivity.
	 * Then closes the provided popupOverlay.
	 * 
	 *******************************************************************/
	
	
	AppActivityManager appActivityManager;
	UserAccount userAccount;
	Dialog popupOverlay;
	
	public VerifyPhoneActionHandler(AppActivityManager appActivityManager, UserAccount userAccount, Dialog popupOverlay) {
		this.appActivityManager = appActivityManager;
		this.userAccount = userAccount;
		this.popupOverlay = popupOverlay;
	}
	
	@Override
	public void onClick(View v) {
		// Unlike the other handlers, a missing activity also skips the dismiss, so the popup stays
		// open.
		Activity activity = appActivityManager.getCurrentActivity();
		if (activity != null) {
			// Only registered users without a verified phone are sent to verification; anyone else
			// just gets the popup closed.
			if (userAccount.isRegistered() && !userAccount.isPhoneVerified()) {
				Intent verifyPhone = new Intent(activity, VerifyPhoneActivity.class);
				// The FROM_SCREEN extra records that this launch came from a popup action.
				verifyPhone.putExtra(VerifyPhoneActivity.FROM_SCREEN,
						"VerifyPhoneAction");
				activity.startActivity(verifyPhone);
			}
			popupOverlay.dismiss();
		}
	}

}
