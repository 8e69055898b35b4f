/*
 * Wires a popup button's click to one of four action handlers, chosen by the action's type. The
 * activity manager, registration controller and user account are held from construction and passed
 * to whichever handler needs them.
 */
package com.melmetro.app.popups;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.UserRegistrationController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.popups.actionhandlers.CloseActionHandler;
import com.melmetro.app.popups.actionhandlers.LaunchURLActionHandler;
import com.melmetro.app.popups.actionhandlers.RegisterActionHandler;
import com.melmetro.app.popups.actionhandlers.VerifyPhoneActionHandler;
import com.melmetro.app.fetchers.api.skapi.PopupButtonAction;

public class PopupActionConfigurator {
	AppActivityManager appActivityManager;
	UserRegistrationController userRegController;
	UserAccount userAccount;
	
	public PopupActionConfigurator(AppActivityManager appActivityManager, UserRegistrationController userRegController,
			UserAccount userAccount) {
		this.appActivityManager = appActivityManager;
		this.userRegController = userRegController;
		this.userAccount = userAccount;
	}
	
	/**
	 * Does nothing on a null action or a type outside 1 to 4, so the button keeps whatever
	 * listener it already had. Types 1, 3 and 4 also receive the overlay dialog, and type 2
	 * receives the action's url.
	 */
	public void setActionForButton(Dialog overlay, PopupButtonAction action, ImageButton imageButton) {
		if (action != null) {
			View.OnClickListener listener = null;
			if (1 == action.type) {
				listener = new CloseActionHandler(overlay);
			} else if (2 == action.type) {
				listener = new LaunchURLActionHandler(appActivityManager, action.url);
			} else if (3 == action.type) {
				listener = new RegisterActionHandler(userRegController, userAccount, overlay);				
			} else if (4 == action.type) {
				listener = new VerifyPhoneActionHandler(appActivityManager, userAccount, overlay);
			}
			
			if (null != listener) {
				imageButton.setOnClickListener(listener);
			}
		}
	}
}
