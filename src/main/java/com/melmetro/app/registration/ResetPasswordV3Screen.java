/*
 * Lets a signed-out user ask the server for a password reset by email. createScreen inflates the
 * layout and wires the reset button to a static listener that holds the screen weakly. A click
 * runs validateInputs, which marks the field and shows an error when the trimmed email is empty or
 * fails EmailValidator. A valid email starts one UserResetPasswordRequest through the APIManager
 * while a progress dialog is up. completedResponse dismisses the dialog, shows the server's
 * message or an error alert, and clears the request so another attempt can be made; onDestroy
 * cancels the pending fetch and dismisses the dialog.
 */
package com.melmetro.app.registration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.validators.EmailValidator;
import com.melmetro.app.widget.AuthV3EditText;
import com.melmetro.app.widget.AuthV3ErrorBox;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordRequest;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordResponse;

/**
 * - Created from the reset_password_v3_screen xml.
 * - The screen allows the user to reset their password via email.
 * - Sends a reset password request for the entered email to the server.
 */

public class ResetPasswordV3Screen extends AppScreen implements IAPICallback
{

	/**
	 * Takes the API manager and alert factory from the screen globals. The account data source is
	 * read only for the logged-in check and is not kept.
	 */
	@Override
	public void init(ScreenGlobals screenGlobals,
			Map<String, String> screenParams)
	{
		this.apiManager = screenGlobals.apiManager;
		this.alertViewFactory = screenGlobals.alertFactory;
		UserAccountDataSource userAccountDataSource = screenGlobals.userAccountDataSource;

		// Sanity check: this screen is only meant for unregistered users.
		SKAssertion
				.assertTrue(
						!userAccountDataSource.isLoggedInCheck(),
						"This screen should never be displayed to a registered user.");

	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.reset_password_v3_screen,
				container, false);

		this.emailTextField = (AuthV3EditText) mainView
				.findViewById(R.id.email);

		SKButton resetButton = (SKButton) mainView
				.findViewById(R.id.reset_button);

		this.errorBox = (AuthV3ErrorBox) mainView
				.findViewById(R.id.error_box);

		// Log record handed to the button with this screen's event logger, so taps on reset are
		// reported; its element and action values are fixed.
		SKAPI.ClientLogRecord sendPasswordLog = new SKAPI.ClientLogRecord();
		sendPasswordLog.element = 171;
		sendPasswordLog.action = 7;

		resetButton.setupEventLog(sendPasswordLog, this.eventLogger, null);
		resetButton.setOnClickListener(new ResetPasswordV3Screen.OnClickListener(this));

		return mainView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels the request registered with this screen as callback. progressDialog stays null
		// until the first valid reset attempt, hence the null check.
		this.apiManager.cancel(this.resetPasswordRequest, this);

		if (this.progressDialog != null)
		{
			this.progressDialog.dismiss();
		}
	}

	@Override
	public boolean shouldHideBack()
	{
		return false;
	}

	@Override
	public void onScreenDidShow()
	{
		super.onScreenDidShow();

		// Focuses the email field and raises the keyboard each time the screen is shown, so the
		// user can type at once.
		this.emailTextField.requestFocus();
		this.showKeyboard();
	}

	/**
	 * Clears the previous error and field highlight first, so an old message never lingers. The
	 * checks run in order on the trimmed text: empty gives the empty-field message, and a
	 * non-empty string that EmailValidator rejects gives the invalid-email message; only the last
	 * branch returns true. For example, input of three spaces trims to empty and hits the first
	 * branch.
	 */
	private boolean validateInputs()
	{
		boolean validInputs = false;
		this.errorBox.setError(null);

		this.emailTextField.showDefaultBackground();

		String emailPostedToServer = this.emailTextField
				.getTrimmedInput();
		if (TextUtils.isEmpty(emailPostedToServer))
		{
			this.errorBox.setError(R.string.common_empty_field_error_text);
			this.emailTextField.showErrorBackground();
		} else if (!EmailValidator.isValid(emailPostedToServer))
		{
			this.errorBox
					.setError(R.string.reset_password_screen_invalid_email_text);
			this.emailTextField.showErrorBackground();
		} else
		{
			validInputs = true;
		}
		return validInputs;

	}

	private void onClickResetButton()
	{
		boolean inputsAreValid = this.validateInputs();
		if (inputsAreValid)
		{
			// The trimmed input is read again after validation, so the sent value is the one just
			// checked.
			String emailPostedToServer = this.emailTextField
					.getTrimmedInput();

			// Don't allow multiple fetches.
			if (this.resetPasswordRequest == null)
			{
				// Display spinner
				this.progressDialog = ProgressDialog
						.show(this.getActivity(),
								"",
								this.getString(R.string.reset_password_screen_loading_text),
								true);

				// Setup request
				this.resetPasswordRequest = new UserResetPasswordRequest();
				resetPasswordRequest.email = emailPostedToServer;

				// Send request
				this.apiManager.fetch(this.resetPasswordRequest, this);
			}
		}
	}

	// IAPICallback methods
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response)
	{
		// Do nothing response handler.
	}

	/**
	 * Runs when the fetch finishes; progressDialog was set before fetch was called, so it is
	 * non-null here. On success the response data is cast to UserResetPasswordResponse, and its
	 * message and dismiss label fill a one-button alert; on failure the whole response goes to the
	 * error alert.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response)
	{
		this.progressDialog.dismiss();

		if (response.success)
		{
			// Show the message returned by the server.
			UserResetPasswordResponse resetResponse = (UserResetPasswordResponse) response.responseData;

			this.alertViewFactory.showCustomAlert(null,
					resetResponse.message,
					false,
					resetResponse.dismissButtonLabel,
					null,
					null,
					null,
					null,
					null);

		} else
		{
			this.alertViewFactory.showResponseErrorAlert(response);
		}

		// Reset on both success and failure, so the next tap can send a new request.
		this.resetPasswordRequest = null;
	}

	// INSTANCE VARIABLES
	// ==================
	private AuthV3EditText emailTextField;
	/**
	 * Non-null only while a reset request is outstanding; onClickResetButton checks it to refuse a
	 * second send.
	 */
	private UserResetPasswordRequest resetPasswordRequest;
	private APIManager apiManager;
	private AlertViewFactory alertViewFactory;
	/**
	 * Set on each send and left non-null after it is dismissed.
	 */
	private ProgressDialog progressDialog;
	private AuthV3ErrorBox errorBox;

	// Static class holding only a weak reference so the listener doesn't
	// keep the screen alive.
	private static class OnClickListener implements View.OnClickListener
	{
		public OnClickListener(ResetPasswordV3Screen screen)
		{
			this.screenWeakReference = new WeakReference<ResetPasswordV3Screen>(
					screen);
		}

		@Override
		public void onClick(View v)
		{
			// get() returns null once the screen has been garbage collected, and the click is then
			// ignored.
			ResetPasswordV3Screen screen = this.screenWeakReference.get();
			if (screen != null)
			{
				screen.onClickResetButton();
			}
		}

		private WeakReference<ResetPasswordV3Screen> screenWeakReference;
	}
}
