package com.melmetro.app.popups.actionhandlers;

import android.app.Dialog;
import android.view.View;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.UserRegistrationController;

public class RegisterActionHandler implements View.OnClickListener {
	/*******************************************************************
	 * If the current user is not registered, calls the launchRegistration
	 * method of the provided userRegController. Then closes the provided
	 * popupOverlay and does nothing else.
	 * 
	 *******************************************************************/
	
	
	AppActivityManager appActivityManager;
	UserRegistrationController userRegController;
	UserAccount userAccount;
	Dialog popupOverlay;
	
	public RegisterActionHandler(UserRegistrationController userRegController,
			UserAccount userAccount, Dialog popupOverlay) {
		this.userRegController = userRegController;
		this.userAccount = userAccount;
		this.popupOverlay = popupOverlay;
	}

	@Override
	public void onClick(View v) {
		// Registration is launched only for unregistered users, but the popup is dismissed either
		// way.
		if (!userAccount.isRegistered()) {
			// The flag and the "Popup" source tag are passed unchanged to the registration
			// controller.
			userRegController.launchRegistration(false, "Popup");
		}
		popupOverlay.dismiss();
	}

}
