/*
 * Click listener for the registration button. An unregistered user is sent to the login and
 * registration screen, with a parameter asking for phone verification once registration finishes.
 * A registered user has nothing to register, so the overlay simply closes.
 */
package com.melmetro.app.overlays.actionhandlers;

import android.view.View;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.registration.LoginPickerV3Screen;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;

public class RegisterActionHandler implements View.OnClickListener {
	private OverlayActionConfigurator.IOverlayActionProcessor processor = null;
	private AppActivityManager appActivityManager = null;
	private UserAccount userAccount = null;
	private OverlayButtonAction action = null;
	
	public RegisterActionHandler(AppActivityManager appActivityManager, OverlayActionConfigurator.IOverlayActionProcessor processor, 
			OverlayButtonAction action, UserAccount userAccount) {
		this.processor = processor;
		this.action = action;
		this.appActivityManager = appActivityManager;
		this.userAccount = userAccount;
	}

	@Override
	public void onClick(View v) {
		// The flag is read first but forced false for registered users. A registered user
		// therefore always closes the overlay, and an unregistered one closes it only when the
		// flag is false.
		boolean shouldRemainOpenAfterAction = action.shouldRemainOpenAfterAction;
		if (! userAccount.isRegistered()) {
            Map<String, String> params = new HashMap<String, String>();
            // The value is the string "true", since the parameter map holds only strings.
            params.put("LaunchPhoneVerificationPostRegistration", String.valueOf(true));
            // Targets LoginRegistrationActivity opened on the LoginPickerV3Screen screen, carrying
            // the parameter map.
            PageIdentifierV2 pageId = new PageIdentifierV2(LoginRegistrationActivity.class, LoginPickerV3Screen.class, params);
            appActivityManager.getCurrentActivity().goToScreenForPageIdentifierV2(pageId);
		}
        else {
            shouldRemainOpenAfterAction = false;
        }
		if (! shouldRemainOpenAfterAction) {
			processor.dismiss();
		}
	}

}
