/*
 * Turns an overlay button's server-defined action into a click listener. setActionForButton reads
 * action.type and builds the matching handler. Each handler gets the processor so it can close the
 * overlay, plus whichever of the four collaborators held here it needs. The collaborators are
 * fixed at construction and shared by every handler this instance creates.
 */
package com.melmetro.app.overlays.actionhandlers;

import android.view.View;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;

public class OverlayActionConfigurator {

	private AppActivityManager appActivityManager = null;
	private UserAccount userAccount = null;
	private URLDispatcherFactory urlDispatcherFactory = null;
    private PhoneVerificationController phoneVerificationController;

	public OverlayActionConfigurator(URLDispatcherFactory urlDispatcherFactory,	AppActivityManager appActivityManager,
			UserAccount userAccount, PhoneVerificationController phoneVerificationController) {
        this.phoneVerificationController = phoneVerificationController;
		this.urlDispatcherFactory = urlDispatcherFactory;
		this.appActivityManager = appActivityManager;
		this.userAccount = userAccount;
	}

	public void setActionForButton(IOverlayActionProcessor processor, OverlayButtonAction action, View button) {
		// A null action leaves the button's current listener in place.
		if (action != null) {
			View.OnClickListener handler = null;
			// action types: 1 close, 2 native URL, 3 registration, 4 phone verification, 5 melmetro URL
			if (1 == action.type.intValue()) {
				handler = new CloseActionHandler(processor);
			}
			else if (2 == action.type.intValue()) {
				// Types 2 and 5 both take action.url: type 2 hands it to the system as an intent,
				// and type 5 hands it to the app's own URL dispatcher.
				handler = new LaunchURLActionHandler(processor, action, appActivityManager, action.url);
			}
			else if (3 == action.type.intValue()) {
				handler = new RegisterActionHandler(appActivityManager, processor, action, userAccount);
			}
			else if (4 == action.type.intValue()) {
                handler = new VerifyPhoneActionHandler(processor, action, appActivityManager,
                        userAccount, phoneVerificationController);
            }
			else if (5 == action.type.intValue()) {
				handler = new LaunchSKURLActionHandler(processor, action, urlDispatcherFactory, action.url);
			}
			// Any other type value, for example 6, leaves handler null, so the button keeps
			// whatever listener it already had.
			if (handler != null) {
				button.setOnClickListener(handler);
			}
		}
	}

	/**
	 * The single callback that handlers use to close the overlay they belong to.
	 */
	public interface IOverlayActionProcessor {
		public void dismiss();
	}
}
