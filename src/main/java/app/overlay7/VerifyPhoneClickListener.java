/*
 * Click handler that starts phone verification for a registered user whose phone is not yet
 * verified, then closes the overlay unless the action asks it to stay open.
 */
package app.overlay7;

import android.app.Activity;
import android.view.View;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.controllers.PhoneVerificationRouter;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;

import app.overlay7.OverlayActionBinder.Dismissible;

public class VerifyPhoneClickListener implements View.OnClickListener {
	public Dismissible dismissible ;
	public OverlayButtonAction action ;
	public AppActivityManager activityManager ;
	public UserAccount userAccount ;
	public PhoneVerificationRouter phoneVerificationController ;
	
	public VerifyPhoneClickListener(Dismissible dismissible, OverlayButtonAction action, AppActivityManager activityManager, UserAccount userAccount, PhoneVerificationRouter phoneVerificationController) {
		this.dismissible = dismissible ;
		this.action = action ;
		this.activityManager = activityManager ;
		this.userAccount = userAccount ;
		this.phoneVerificationController = phoneVerificationController ;
	}
	
	@Override
	public void onClick(View v) {
		Activity activity = activityManager.getForegroundActivity() ;
		
		// With no foreground activity the click does nothing, not even dismiss the overlay.
		if (activity == null) {
			return ;
		}
		
		boolean shouldRemainOpen = action.shouldRemainOpenAfterAction ;
		
		if (userAccount.isRegistered() && !userAccount.isPhoneVerified()) {
			// This branch passes null to the router, and it is the only branch where
			// shouldRemainOpenAfterAction is honoured.
			phoneVerificationController.startVerificationIfNeeded(null) ;
		}
		else {
			// Unregistered or already verified users get no verification, and the overlay always
			// closes.
			shouldRemainOpen = false ;
		}
		
		if (!shouldRemainOpen) {
			dismissible.dismiss() ;
		}
	}
}
