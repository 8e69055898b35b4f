/*
 * Shows a non-cancelable dialog in which the user picks one of two countries and confirms.
 * showSelectCountryDialog builds the dialog, maps each country code to its checkbox view, and
 * attaches static listeners that reach the controller through weak references. A checkbox tap runs
 * setSelectedCountry, which keeps at most one box selected and records the choice. The next button
 * runs selectCountryContinuePressed, which ignores the press until a country is chosen, then
 * stores the code in the user account data source, posts USER_SELECTED_COUNTRY_EVENT, logs the
 * choice and dismisses the dialog. setDialogDismissListener needs the dialog, so it must follow
 * showSelectCountryDialog.
 */
package com.melmetro.app.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SelectCountryController
{
	public static final String USER_SELECTED_COUNTRY_EVENT = "USER_SELECTED_COUNTRY_EVENT";

	/**
	 * Both constructors keep the activity as the dialog's context and take the event logger from
	 * the activity's top screen, so a top screen must exist when the controller is built.
	 */
	public SelectCountryController(BaseActivity baseActivity,
			UserAccountDataSource userAccountDataSource,
			NotificationCenter notificationCenter)
	{
		this.context = baseActivity;
		this.userAccountDataSource = userAccountDataSource;
		this.notificationCenter = notificationCenter;
		this.userEventLogger = baseActivity.getTopScreen().eventLogger;
	}

	/** The same, for the registration flows run by the legacy screen host. */
	public SelectCountryController(AppScreenActivity appScreenActivity,
			UserAccountDataSource userAccountDataSource,
			NotificationCenter notificationCenter)
	{
		this.context = appScreenActivity;
		this.userAccountDataSource = userAccountDataSource;
		this.notificationCenter = notificationCenter;
		this.userEventLogger = appScreenActivity.topScreen().eventLogger;
	}

	public void showSelectCountryDialog()
	{
		this.selectCountryDialog = new SelectCountryDialog(this.context);
		// Back and outside taps do not close it; the only dismiss in this class comes after a
		// country is confirmed.
		this.selectCountryDialog.setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(this.context);
		RelativeLayout selectCountryDialogLayout = (RelativeLayout) inflater
				.inflate(R.layout.select_country_dialog, null);
		this.selectCountryDialog.setContentView(selectCountryDialogLayout);

		View germanyCheckbox = selectCountryDialogLayout
				.findViewById(R.id.germany_checkbox);
		View usaCheckbox = selectCountryDialogLayout
				.findViewById(R.id.usa_checkbox);
		View germanyCheckboxClickArea = selectCountryDialogLayout
				.findViewById(R.id.germany_checkbox_click_area);
		View usaCheckboxClickArea = selectCountryDialogLayout
				.findViewById(R.id.usa_checkbox_click_area);

		// Country codes: 58 = Germany, 1 = USA
		germanyCheckboxClickArea.setOnClickListener(new CountryCheckboxClick(
				this, 58));
		usaCheckboxClickArea.setOnClickListener(new CountryCheckboxClick(this,
				1));

		// Built again on each show, keyed by the same codes given to the click listeners, so
		// setSelectedCountry can find every box.
		this.selectableCountries = new HashMap<Integer, View>();
		this.selectableCountries.put(58, germanyCheckbox);
		this.selectableCountries.put(1, usaCheckbox);

		View nextButton = selectCountryDialogLayout
				.findViewById(R.id.next_button);
		nextButton
				.setOnClickListener(new SelectCountryNextButtonClick(this));

		this.selectCountryDialog.show();
	}

	/**
	 * A tap toggles the tapped box and clears every other box. Trace: with nothing selected,
	 * tapping 58 sets selectedCountry to 58 and selects that box. Tapping 1 then selects the other
	 * box, deselects 58, and sets selectedCountry to 1. Tapping 1 again deselects it and sets
	 * selectedCountry back to null.
	 */
	private void setSelectedCountry(Integer selectedCountry)
	{
		for (Integer countryCode : this.selectableCountries.keySet())
		{
			View checkbox = this.selectableCountries.get(countryCode);

			if (countryCode == selectedCountry)
			{
				// This reads the state before the toggle below: a box already selected is being
				// turned off, so the choice becomes null.
				this.selectedCountry = checkbox.isSelected() ? null
						: selectedCountry;
				checkbox.setSelected(!checkbox.isSelected());
			} else
			{
				checkbox.setSelected(false);
			}
		}
	}

	/**
	 * With no country chosen the press does nothing, and the dialog stays open because it cannot
	 * be cancelled.
	 */
	private void selectCountryContinuePressed()
	{
		if (this.selectedCountry != null)
		{
			this.userAccountDataSource.setCountryId(this.selectedCountry);
			this.notificationCenter
					.notifyEvent(SelectCountryController.USER_SELECTED_COUNTRY_EVENT);

			this.logSelectCountryContinuePressed();
			this.selectCountryDialog.dismiss();
		}
	}

	/**
	 * Runs while selectedCountry is still set, so the record carries the chosen code in
	 * countryCode.
	 */
	private void logSelectCountryContinuePressed()
	{
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.element = 118;
		logRecord.action = 7;
		logRecord.countryCode = this.selectedCountry;
		this.userEventLogger.detectedEvent(logRecord);
	}

	/**
	 * selectCountryDialog is null until showSelectCountryDialog runs, so this must be called after
	 * it.
	 */
	public void setDialogDismissListener(
			DialogInterface.OnDismissListener onDismissListener)
	{
		this.selectCountryDialog.setOnDismissListener(onDismissListener);
	}

	/**
	 * Holds the controller weakly; a click after the controller has been collected does nothing.
	 */
	private static class SelectCountryNextButtonClick implements
			View.OnClickListener
	{
		private WeakReference<SelectCountryController> controllerRef;

		public SelectCountryNextButtonClick(
				SelectCountryController selectCountryController)
		{
			this.controllerRef = new WeakReference<SelectCountryController>(
					selectCountryController);
		}

		@Override
		public void onClick(View v)
		{
			SelectCountryController controller = this.controllerRef.get();
			if (controller != null)
			{
				controller.selectCountryContinuePressed();
			}
		}
	}

	/**
	 * Carries the fixed code of its own box and forwards it to setSelectedCountry, through a weak
	 * reference like the next-button listener.
	 */
	private static class CountryCheckboxClick implements View.OnClickListener
	{
		private WeakReference<SelectCountryController> controllerRef;
		private int countryCode;

		public CountryCheckboxClick(
				SelectCountryController selectCountryController, int countryCode)
		{
			this.controllerRef = new WeakReference<SelectCountryController>(
					selectCountryController);
			this.countryCode = countryCode;
		}

		@Override
		public void onClick(View v)
		{
			SelectCountryController controller = this.controllerRef.get();
			if (controller != null)
			{
				controller.setSelectedCountry(this.countryCode);
			}
		}
	}

	private static class SelectCountryDialog extends Dialog
	{
		public SelectCountryDialog(Context context)
		{
			super(context, R.style.Theme_Overlay);
		}
	}

	private SelectCountryDialog selectCountryDialog;
	private Context context;
	private HashMap<Integer, View> selectableCountries;
	private UserEventLogger userEventLogger;
	private UserAccountDataSource userAccountDataSource;
	private NotificationCenter notificationCenter;
	/**
	 * Null while no box is selected; otherwise the code of the one selected box.
	 */
	private Integer selectedCountry;
}
