/*
 * Picks which step of an offer's usage flow to show and advances it as the user acts. The first
 * step is a registration prompt when the account is not registered and the offer requires
 * registration. The second is a confirmation prompt when the offer requires usage confirmation.
 * Otherwise the offer's webview action data goes to WebViewActivity.handleWebView. handleUsageFlow
 * makes the choice and runs at create, after a confirm tap and from onResume after a registration,
 * while state records the last branch taken so onResume can either continue the flow or finish the
 * activity. buttonTapped ignores further taps until the next resume.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.UserRegistrationController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;

public class OfferUsageScreen extends BaseScreen {

	SKAPI.Offer offer;

	// the view that has either the 'register' button or 'confirm' button
	RelativeLayout currentView;

	Button registerButton;
	Button confirmButton;

	ViewGroup parentView;

	Activity activity;

	ButtonDrawableFactory buttonFactory;

	UserRegistrationController userRegController;
	NotificationCenter notificationCenter;

	UserAccount userAcct;

	/**
	 * Set by the first handled tap and cleared only in onResume, so taps made before returning to
	 * this screen are ignored.
	 */
	boolean buttonTapped = false;

	private static final int STATE_REGISTER = 0;
	private static final int STATE_CONFIRM = 1;
	private static final int STATE_SHOW = 2;

	// state keeps track of which state we're in. State is set to
	// STATE_REGISTER, STATE_CONFIRM or STATE_SHOW. The '-1' value is there
	// to make sure that no condition of "state == X" is executed
	int state = -1;
	/**
	 * True until the first onResume after onCreateScreen, so that resume does not re-run the flow.
	 */
	boolean fromCreate = true;

	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState,
			ViewGroup parent, Object screenArgs) {
		this.activity = activity;

		OfferUsageActivity.ScreenArgs args = (OfferUsageActivity.ScreenArgs) screenArgs;
		this.offer = args.offer;

		this.parentView = parent;

		SKApp app = (SKApp) this.activity.getApplication();

		this.userAcct = app.userAcct;
		this.userRegController = app.userRegController;
		this.buttonFactory = app.buttonDrawableFactory;

		fromCreate = true;

		handleUsageFlow(false);
	}

	/**
	 * Checks run in a fixed order: registration always comes first, and alreadyConfirmed only
	 * skips the confirmation step. For an offer needing both, with no registered account: create
	 * gives REGISTER, then registering and resuming gives CONFIRM, then a tap gives SHOW, and a
	 * later resume finishes the activity.
	 */
	private void handleUsageFlow(boolean alreadyConfirmed) {

		if (!userAcct.isRegistered() && offer.offerUsageInfo.requiresRegistration) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			// Drops the previous step's layout so the new one replaces it instead of stacking.
			parentView.removeAllViews();
			// With attachToRoot true, inflate returns parentView itself, so currentView is the
			// parent, which must be a RelativeLayout for this cast.
			currentView = (RelativeLayout) inflater
					.inflate(R.layout.offer_registration_screen, parentView,
							true);

			registerButton = (Button) currentView
					.findViewById(R.id.offer_register_button);
			registerButton.setOnClickListener(clickListener);

			Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.blue_button_long_default);
			Drawable d = buttonFactory.createButtonDrawable(b);
			registerButton.setBackgroundDrawable(d);

			// onResume continues the flow from this state only once the account reports
			// registered.
			state = STATE_REGISTER;
		} else if (!alreadyConfirmed
				&& offer.offerUsageInfo.requiresUsageConfirmation) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			parentView.removeAllViews();
			currentView = (RelativeLayout) inflater
					.inflate(R.layout.offer_confirmation_screen, parentView,
							true);

			confirmButton = (Button) currentView
					.findViewById(R.id.offer_confirm_button);
			confirmButton.setOnClickListener(clickListener);

			Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.blue_button_long_default);
			Drawable d = buttonFactory.createButtonDrawable(b);
			confirmButton.setBackgroundDrawable(d);

			TextView title = (TextView) currentView
					.findViewById(R.id.offer_confirmation_title);
			title.setText(offer.offerUsageInfo.usageConfirmationTitleText);

			TextView details = (TextView) currentView
					.findViewById(R.id.offer_confirmation_detail);
			details.setText(offer.offerUsageInfo.usageConfirmationDetailText);

			state = STATE_CONFIRM;
		} else {
			// The SHOW branch leaves currentView as it was, which is null when this is the first
			// step taken.
			state = STATE_SHOW;
			WebviewActionData webViewData = offer.offerUsageInfo.webviewActionData;
			WebViewActivity.handleWebView(webViewData, activity);

		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Any tap while unlocked sets the lock, even one that matches neither branch.
			if (!buttonTapped) {
				if (v == registerButton) {
					userRegController.launchRegistration(false, "OfferRegistrationRequired");
				} else if (v == confirmButton && state == STATE_CONFIRM) {
					// Passing true skips the confirmation branch, so the flow moves on to SHOW if
					// the account is registered.
					handleUsageFlow(true);
				}
				buttonTapped = true;
			}
		}

	};

	@Override
	public void onResume(Object result) {

		super.onResume(result);

		// onResume is called after onCreate, and we don't want to do anything
		// in that case
		if (fromCreate == true) {
			fromCreate = false;
		} else {

			// Re-enables the buttons after returning, for example from a registration that was
			// abandoned.
			if (buttonTapped == true) {
				buttonTapped = false;
			}

			// if the user was in the REGISTER state and is now registered,
			// continue the usage flow
			if (state == STATE_REGISTER && userAcct.isRegistered()) {
				handleUsageFlow(false);
			} else if (state == STATE_SHOW) {
				// Finishes on the first resume after the web view hand-off, which ends the flow.
				activity.finish();
			}
		}
	}

	@Override
	public View getView() {
		return currentView;
	}

	@Override
	public void refreshImageData() {

	}

	@Override
	public void releaseImageData() {

	}

}
