/*
 * Click handler for an overlay button. It sends unregistered users to the login picker with a flag
 * asking for phone verification after registration. It then dismisses the overlay unless the
 * action asks it to stay open.
 */
package app.overlay7;

import android.view.View;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;
import com.melmetro.app.registration.LoginPickerScreen;

import java.util.HashMap;
import java.util.Map;

import app.overlay7.OverlayActionBinder.Dismissible;

public class PhoneVerificationClickListener implements View.OnClickListener {
	public Dismissible dismissible ;
	public OverlayButtonAction action ;
	public AppActivityManager activityManager ;
	public UserAccount userAccount ;
	
	public PhoneVerificationClickListener(AppActivityManager activityManager, Dismissible dismissible, OverlayButtonAction action, UserAccount userAccount) {
		this.dismissible = dismissible ;
		this.action = action ;
		this.activityManager = activityManager ;
		this.userAccount = userAccount ;
	}
	
	@Override
	public void onClick(View v) {
		boolean shouldRemainOpen = action.shouldRemainOpenAfterAction ;
		
		// Only an unregistered user is navigated. The flag is passed as the string "true" in the
		// screen link's extra properties.
		if (!userAccount.isRegistered()) {
			Map<String,String> extraIntentProps = new HashMap<String,String>() ;
			extraIntentProps.put("LaunchPhoneVerificationPostRegistration", String.valueOf(true)) ;
			
			ScreenLink link = new ScreenLink(LoginRegistrationActivity.class, LoginPickerScreen.class, extraIntentProps) ;
			activityManager.getForegroundActivity().navigateTo(link);
		}
		else {
			// A registered user is not navigated anywhere, and the overlay always closes whatever
			// shouldRemainOpenAfterAction says.
			shouldRemainOpen = false ;
		}
		
		if (!shouldRemainOpen) {
			dismissible.dismiss() ;
		}
	}
}
