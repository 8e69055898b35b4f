/*
 * Asks the user to accept the terms of service and set two permission choices before moving on.
 * createScreen inflates the layout, starts the crash-reporting box selected and the
 * promotional-email box unselected, and makes each tap area toggle its box through CheckboxClick.
 * Two underlined links open legal details through LegalDetailsWebViewLauncher, each with its own
 * value. The next button reaches nextButtonClicked through a weak reference. Without the terms box
 * selected it only shows an alert; otherwise it saves both choices to ProfileInfo, logs the click
 * and has the FirstUseController advance.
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
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.screens.AppScreen;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Created from the tos_confirmation_screen_v3 xml. This screen asks the user
 * to agree to terms of service.
 */
public class TermsOfServiceConfirmationScreen extends AppScreen
{
	/**
	 * Stores the three collaborators that nextButtonClicked uses.
	 */
	@Override
	public void init(ScreenGlobals screenGlobals,
			Map<String, String> screenParams)
	{
		this.firstUseController = screenGlobals.firstUseController;
		this.alertViewFactory = screenGlobals.alertFactory;
		this.profileInfo = screenGlobals.profileInfo;
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.tos_confirmation_screen_v3,
				container, false);

		this.tosCheckbox = mainView.findViewById(R.id.tos_checkbox);
		this.crashlyticsPermissionCheckbox = mainView
				.findViewById(R.id.crashlytics_permission_checkbox);
		// The selected state of each view is the only record of the choice, read later in
		// nextButtonClicked.
		this.crashlyticsPermissionCheckbox.setSelected(true);

		this.promotionalEmailCheckbox = mainView
				.findViewById(R.id.promotional_email_permission_checkbox);
		this.promotionalEmailCheckbox.setSelected(false);

		View nextButton = mainView.findViewById(R.id.next_button);

		// Taps land on separate click-area views, and each one flips the box it was built with.
		mainView.findViewById(R.id.tos_checkbox_click).setOnClickListener(
				new CheckboxClick(this.tosCheckbox));
		mainView.findViewById(R.id.crashlytics_permission_checkbox_click)
				.setOnClickListener(
						new CheckboxClick(this.crashlyticsPermissionCheckbox));
		mainView.findViewById(R.id.promotional_email_permission_checkbox_click)
				.setOnClickListener(
						new CheckboxClick(this.promotionalEmailCheckbox));

		TextView tosLink = (TextView) mainView.findViewById(R.id.tos_link);
		TextView crashlyticsPermissionLink = (TextView) mainView
				.findViewById(R.id.crashlytics_permission_link);
		
		// One underlined text object is set on both links.
		SpannableString linkText = new SpannableString(this.getString(R.string.common_learn_more_here_link));
		linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
		tosLink.setText(linkText);
		tosLink.setOnClickListener(new LegalDetailsWebViewLauncher(
				this.getBaseActivity(), 1,
				this.screenGlobals.clientFlagsManager));
		
		crashlyticsPermissionLink.setText(linkText);
		crashlyticsPermissionLink.setOnClickListener(new LegalDetailsWebViewLauncher(
				this.getBaseActivity(), 2,
				this.screenGlobals.clientFlagsManager));
		
		nextButton.setOnClickListener(new NextButtonClick(this));
		return mainView;
	}

	@Override
	public AppScreen.BackPressedState onBackPressed()
	{
		// Let the activity handle the back press.
		return AppScreen.BackPressedState.PERFORM_ACTIVITY_BACK;
	}

	/**
	 * The terms box gates progress: while it is unselected, only the alert is shown and nothing is
	 * saved. Otherwise the first argument is the inverse of the crash-reporting box's state and
	 * the second is the promotional box's state as is. With both boxes at their defaults, this
	 * passes false and false.
	 */
	private void nextButtonClicked()
	{
		if (!this.tosCheckbox.isSelected())
		{
			this.alertViewFactory
					.showCustomAlert(this
							.getString(R.string.phone_and_zipcode_screen_error_must_grant_permission_message));
		} else
		{
			this.profileInfo
					.setCrashReportingAndPromotionalEmailSubscription(
							!this.crashlyticsPermissionCheckbox.isSelected(),
							this.promotionalEmailCheckbox.isSelected());
			this.logNextButtonClick();
			// The choices are saved and the click logged before the screen advances.
			this.firstUseController.gotoNextScreen();
		}
	}

	private void logNextButtonClick()
	{
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.element = 29;
		logRecord.action = 7;
		this.eventLogger.detectedEvent(logRecord);
	}

	private View crashlyticsPermissionCheckbox;
	private View tosCheckbox;
	private View promotionalEmailCheckbox;
	private AlertViewFactory alertViewFactory;
	private FirstUseController firstUseController;
	private ProfileInfo profileInfo;

	private static class NextButtonClick implements View.OnClickListener
	{
		private WeakReference<TermsOfServiceConfirmationScreen> confirmationScreenRef;

		public NextButtonClick(TermsOfServiceConfirmationScreen screen)
		{
			this.confirmationScreenRef = new WeakReference<TermsOfServiceConfirmationScreen>(
					screen);
		}

		@Override
		public void onClick(View v)
		{
			// Ignores the click once the screen has been garbage collected.
			if (this.confirmationScreenRef.get() != null)
			{
				this.confirmationScreenRef.get().nextButtonClicked();
			}
		}
	}

	/**
	 * Holds its checkbox view strongly, unlike the weakly held screen in NextButtonClick, and only
	 * flips that view's selected state.
	 */
	private static class CheckboxClick implements View.OnClickListener
	{
		private View checkBox;

		public CheckboxClick(View checkBox)
		{
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v)
		{
			this.checkBox.setSelected(!this.checkBox.isSelected());
		}
	}
}
