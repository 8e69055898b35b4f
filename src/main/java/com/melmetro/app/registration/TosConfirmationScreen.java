/*
 * Asks the user to accept the terms and to choose two permission settings before first use
 * continues. Each checkbox is a plain view whose selected state is its checked state, and a click
 * on a separate tap area flips it. init must run before Next is pressed, because it supplies the
 * controller, dialog manager and permission settings that confirmTermsAcceptance uses. Pressing
 * Next with the terms unchecked only shows a dialog. Otherwise the permission choices are saved,
 * acceptance is logged, and the first use controller is notified and advanced.
 */
package com.melmetro.app.registration;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.ProfileInfoManager;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.launch.FirstUseControllerV2;
import com.melmetro.app.screens.AppScreen;
import analytics.EventData;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Screen that shows the terms and condition and asks the user if they are ok
 * with them.
 */
public class TosConfirmationScreen extends AppScreen {
	public View tosCheckbox;
	public View crashlyticsCheckbox;
	public View promotionalEmailCheckbox;
	public FirstUseControllerV2 firstUseController;
	public DialogsManager dialogManager;
	public ProfileInfoManager permissionSettings;

	@Override
	public BackPressedState onBackPressed() {
		return BackPressedState.PERFORM_ACTIVITY_BACK;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View retval = inflater.inflate(R.layout.tos_confirmation_screen_v3,
				container, false);
		tosCheckbox = retval.findViewById(R.id.tos_checkbox);
		crashlyticsCheckbox = retval
				.findViewById(R.id.crashlytics_permission_checkbox);
		// Starting states: crashlyticsCheckbox is checked and promotionalEmailCheckbox is
		// unchecked.
		crashlyticsCheckbox.setSelected(true);
		promotionalEmailCheckbox = retval
				.findViewById(R.id.promotional_email_permission_checkbox);
		promotionalEmailCheckbox.setSelected(false);
		View nextButton = retval.findViewById(R.id.next_button);
		retval.findViewById(R.id.tos_checkbox_click)
				.setOnClickListener(new CheckboxToggleListener(tosCheckbox));
		retval.findViewById(R.id.crashlytics_permission_checkbox_click)
				.setOnClickListener(
						new CheckboxToggleListener(crashlyticsCheckbox));
		retval.findViewById(
				R.id.promotional_email_permission_checkbox_click)
				.setOnClickListener(
						new CheckboxToggleListener(promotionalEmailCheckbox));

		TextView tosLink = (TextView) retval.findViewById(R.id.tos_link);
		TextView crashlyticsLink = (TextView) retval
				.findViewById(R.id.crashlytics_permission_link);

		String learnMoreLinkText = getString(R.string.common_learn_more_here_link);
		SpannableString text = new SpannableString(learnMoreLinkText);
		// Both link views share this one SpannableString, and its underline covers the full text.
		text.setSpan(new UnderlineSpan(), 0, learnMoreLinkText.length(), 0);

		tosLink.setText(text);
		// Both links use TosLinkClickListener and differ only in the link type passed, 1 here and
		// 2 below.
		tosLink.setOnClickListener(new TosLinkClickListener(getBaseActivity(),
				1,
				screenGlobals.userAccountDataSource));

		crashlyticsLink.setText(text);
		crashlyticsLink.setOnClickListener(new TosLinkClickListener(getBaseActivity(),
				2,
				screenGlobals.userAccountDataSource));

		nextButton.setOnClickListener(new NextClickListener(this));
		return retval;
	}

	public final void logTermsAcceptance() {
		EventData eventData = new EventData(29, 7);
		getEventLogger().logEvent(eventData);
	}

	public final void confirmTermsAcceptance() {
		// Nothing is saved or advanced until the terms box is selected. Each extra press of Next
		// just calls createSorryDialog again.
		if (!tosCheckbox.isSelected()) {
			dialogManager.createSorryDialog(getString(R.string.phone_and_zipcode_screen_error_must_grant_permission_message));
		} else {
			// The first argument is the inverse of the crashlyticsCheckbox state, so the starting
			// states pass false and false.
			permissionSettings.setPrivacy(!crashlyticsCheckbox.isSelected(),
					promotionalEmailCheckbox.isSelected());
			logTermsAcceptance();
			// The controller is notified of acceptance before it is asked to advance.
			firstUseController.onTosConfirmation(true);
			firstUseController.advanceToNextScreen();
		}
	}

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		firstUseController = screenGlobals.firstUseControllerV2;
		dialogManager = screenGlobals.dialogsManager;
		permissionSettings = screenGlobals.homeController;
	}

	public static class NextClickListener implements View.OnClickListener {
		/**
		 * Held weakly so the Next button does not keep the screen alive. A click after the screen
		 * is collected does nothing.
		 */
		public WeakReference<TosConfirmationScreen> screenRef;

		public NextClickListener(TosConfirmationScreen screen) {
			screenRef = new WeakReference<TosConfirmationScreen>(screen);
		}

		@Override
		public void onClick(View v) {
			TosConfirmationScreen screen = screenRef.get();
			if (screen != null) {
				handleNextClick(screen);
			}
		}
	}

	public static class CheckboxToggleListener implements
			View.OnClickListener {
		/**
		 * Held strongly. This is the view whose selected state is flipped, not the clicked tap
		 * area v.
		 */
		public View checkBox;

		public CheckboxToggleListener(View checkBox) {
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			checkBox.setSelected(!checkBox.isSelected());
		}
	}

	public static void handleNextClick(
			TosConfirmationScreen screen) {
		screen.confirmTermsAcceptance();
	}
}
