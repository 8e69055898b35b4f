/*
 * Opens a buy-and-collect screen from a URL. execute maps the "mode" parameter to a launch mode.
 * The two direct modes open an enrollment screen in BncActivity when loyalty_program_id is 8 or
 * 10, or show a loyalty program dialog if no id is given; buttonTapped then makes the same choice
 * by button number. Every other mode opens the card linking screen in the current activity's own
 * class. The dialog controller lives in a field between execute and the dialog callbacks, and is
 * cleared once the dialog is tapped or cancelled.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.BncActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.bnc.GenericCardEnrollmentScreen;
import com.melmetro.app.buyandcollect.GenericCardLinkingScreen;
import com.melmetro.app.bnc.VisaCardEnrollmentScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.widget.BuyAndCollectLoyaltyProgramDialogController;
import com.melmetro.app.widget.IBuyAndCollectLoyaltyProgramDialogCallback;

public class BCEnrollmentHandler extends URLHandler implements 
		IBuyAndCollectLoyaltyProgramDialogCallback {

	public static final String DISPATCHER_KEY = "launch_buy_and_collect";

	private static final String PARAM_MODE = "mode";
	private static final String MODE_PROMO = "Promo";
	private static final String MODE_PROMO_DIRECT = "PromoDirect";
	private static final String MODE_DETAILS = "Details";
	private static final String MODE_DETAILS_DIRECT = "DetailsDirect";
	private static final String PARAM_LOYALTY_PROG_ID = "loyalty_program_id";

	private AppActivityManager appActivityManager;
	private ClientFlagsManager clientFlagsManager;
	private UserAccount userAccount;
	/**
	 * Non-null only while a dialog from execute is pending; buttonTapped and dialogCanceled set it
	 * back to null.
	 */
	private BuyAndCollectLoyaltyProgramDialogController dialogController;

	public BCEnrollmentHandler(AppActivityManager appActivityManager, ClientFlagsManager clientFlagsManager, 
			UserAccount userAccount) {
		this.appActivityManager = appActivityManager;
		this.clientFlagsManager = clientFlagsManager;
		this.userAccount = userAccount;
		this.isAsync = false;
	}

	@Override
	public URLHandler clone() {
		// A clone shares the three managers but not the dialog controller, so it starts with no
		// pending dialog.
		BCEnrollmentHandler handler = new BCEnrollmentHandler(
				appActivityManager, clientFlagsManager, userAccount);
		return handler;
	}

	@Override
	public void cancel() {
		super.cancel();
		// Tears down a dialog that execute left on screen.
		if (dialogController != null)
			dialogController.destroy();
	}

	@Override
	public void execute() {
		BaseActivity currentActivity = appActivityManager.getCurrentActivity();
		// With no current activity the URL is ignored.
		if (currentActivity != null) {
			String mode = params.get(PARAM_MODE);
			String launchMode;
			// A missing mode, or any value other than the four exact names, falls back to
			// "settings"; for example "promo" in lower case becomes settings because equals is
			// case-sensitive.
			if (mode == null)
				launchMode = "settings";
			else if (mode.equals(MODE_PROMO)) {
				launchMode = "promo";
			} else if (mode.equals(MODE_PROMO_DIRECT)) {
				launchMode = "promo_direct";
			} else if (mode.equals(MODE_DETAILS)) {
				launchMode = "details";
			} else if (mode.equals(MODE_DETAILS_DIRECT)) {
				launchMode = "details_direct";
			} else
				launchMode = "settings";
			String loyaltyProgramIdString = params.get(PARAM_LOYALTY_PROG_ID);
			Integer loyaltyProgramId = null;
			// An id that is not an integer counts as no id.
			if (loyaltyProgramIdString != null) {
				try {
					loyaltyProgramId = Integer.parseInt(loyaltyProgramIdString);
				} catch (NumberFormatException e) {
					loyaltyProgramId = null;
				}
			}

			// Launch appropriate bnc screen without a dialog
			// if this is an enrollment
			if ("details_direct".equals(launchMode)
					|| "promo_direct"
							.equals(launchMode)) {
				// Id 8 opens the Visa enrollment screen and id 10 opens the generic one; any other
				// id opens nothing and shows no dialog.
				if (null != loyaltyProgramId) {
					if ((new Integer(8))
							.equals(loyaltyProgramId)) {
						goToScreen(VisaCardEnrollmentScreen.class);
					} else if ((new Integer(
							10))
							.equals(loyaltyProgramId)) {
						goToScreen(GenericCardEnrollmentScreen.class);
					}
				} else {
					// No loyalty program given: let the user pick one in a dialog
					if (dialogController == null) {
						// Built only once, so if execute runs again while a dialog is still
						// pending, the existing controller is reused.
						dialogController = new BuyAndCollectLoyaltyProgramDialogController(
								currentActivity,
								clientFlagsManager,
								true,
								true,
								this,
								currentActivity.getTopScreen().eventLogger);
					}
					dialogController.showDialog();
				}
			} 
			// Otherwise go to the card linking screen
			else {
				// The settings, promo and details modes, and unknown modes, all end here.
				PageIdentifierV2 pageId = new PageIdentifierV2(currentActivity
						.getClass(), GenericCardLinkingScreen.class, null);
				currentActivity.goToScreenForPageIdentifierV2(pageId);
			}
		}
	}

	/**
	 * We are creating a fresh dialog every time we need it, so just hide it and set it
	 * to null so we get a new one each time. 
	 */
	@Override
	public void buttonTapped(int buttonTapped) {
		if (dialogController != null) {
            dialogController.dismissDialog();
            dialogController = null;
		}
		
		Activity activity = appActivityManager.getCurrentActivity();
		if (activity != null) {
			// Button 2 opens the same screen that id 10 picks in execute, and button 1 the same
			// screen as id 8; any other button only closes the dialog.
			if (buttonTapped == 2) {
				goToScreen(GenericCardEnrollmentScreen.class);
			} else if (buttonTapped == 1) {
				goToScreen(VisaCardEnrollmentScreen.class);
			}
		}
	}
	
	private void goToScreen(Class<? extends AppScreen> clazz) {
		// This reads the current activity again and relies on it being non-null; both callers
		// check that just before calling.
		BaseActivity currentActivity = appActivityManager.getCurrentActivity();
		PageIdentifierV2 pageId = new PageIdentifierV2(
				BncActivity.class, clazz,
				null);
		currentActivity.goToScreenForPageIdentifierV2(pageId);
	}
	

	@Override
	public void dialogCanceled() {
		// Drops the controller without dismissing it, so the next direct-mode execute with no id
		// builds a fresh dialog.
		dialogController = null;
	}
}
