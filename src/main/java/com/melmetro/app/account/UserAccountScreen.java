/*
 * Account settings screen that shows the user's email and lets them edit phone number and zip
 * code, verify the phone, change password, log out or delete the account. Each text edit goes to
 * afterTextChanged, which compares both fields with the stored account values and shows or hides a
 * save checkmark in the options menu. Choosing the checkmark runs handleSave, which validates and
 * sends a phone request, a zip request or both. completedResponse applies each reply to the
 * account and closes the shared progress dialog once no request is pending. A buttonTapped flag
 * makes onClick ignore taps until the current action ends, and logout completes through
 * notifications. init must run before createScreen, which reads the collaborators it copies.
 */
package com.melmetro.app.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.phoneNumber.PhoneNumberInputFilter;
import com.melmetro.app.validators.PhoneNumberValidator;
import com.melmetro.app.util.phoneNumber.SKPhoneNumberFormattingTextWatcher;
import com.melmetro.app.util.SKPhoneNumberUtils;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.UserUpdateRequest;
import com.melmetro.app.fetchers.api.skapi.UserUpdateResponse;

public class UserAccountScreen extends AppScreen implements INotificationObserver,
		IAPICallback, TextWatcher, View.OnClickListener {

	/**
	 * Compared with the character count of the zip field, and only when the zip has changed:
	 * "1234" has length 4 and fails, while "12345" passes.
	 */
	public static int MIN_ZIP_DIGITS = 5;
	
	public final static String LOGOUT = "logout";
	public final static String ACCOUNT_DELETED = "acctDeleted";
	
	private UserAccount userAcct;
	private APIManager apiManager;
	private SKLogger logger;
	private AwardsManager awardsManager;
	private AlertViewFactory alertFactory;
	private NotificationCenter notificationCenter;
	private UserAccountDataSource userAccountDataSource;
	private PhoneVerificationController phoneVerificationController;
	
	private EditText updatePhoneText;
	private TextView updatePhoneError;
	private EditText updateZipText;
	private TextView updateZipError;
	private SKButton verifyPhoneButton;
	private SKButton changePasswordButton;
	private SKButton logoutButton;
	private SKButton deleteButton;
	
	/**
	 * Set by afterTextChanged and cleared when the matching response completes; together these
	 * decide which requests handleSave sends.
	 */
	private boolean phoneNumChanged;
	private boolean zipChanged;

	/**
	 * A non-null request means it is still in flight. handleSave refuses to start while either one
	 * is set, and completedResponse tells replies apart by reference identity.
	 */
	private SKAPI.UserChangePhoneNumberRequest changeNumReq;
	private UserUpdateRequest changeZipReq;
	
	/**
	 * Shared by the save path and the logout path; only one of them can be showing it at a time.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * loggedOut makes onScreenDidShow pop the screen; isLoggingOut stops prepareLogout from
	 * running twice; buttonTapped makes onClick ignore taps while an action is underway.
	 */
	boolean loggedOut = false;
	boolean isLoggingOut = false;	
	boolean buttonTapped = false;
	
	/**
	 * Tracks whether the options menu has been requested, so setHasOptionsMenu is called only when
	 * the state actually flips.
	 */
	private boolean saveCheckmarkVisible = false;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		userAcct = screenGlobals.userAccount;
		apiManager = screenGlobals.apiManager;	
		logger = screenGlobals.logger;
		awardsManager = screenGlobals.awardsManager;
		alertFactory = screenGlobals.alertFactory;
		notificationCenter = screenGlobals.notificationCenter;
		userAccountDataSource = screenGlobals.userAccountDataSource;
		phoneVerificationController = screenGlobals.phoneVerificationController;
	}

	@Override
	public View createScreen(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.user_account_screen, null);
		
		setAppScreenTitle(R.string.user_account_screen_title);
		
		TextView userEmail = (TextView)mainView.findViewById(R.id.user_email_text);
		// With no email on the account, the whole email row is hidden instead of showing an empty
		// value.
		if (userAcct.getEmail() != null) {
			userEmail.setText(userAcct.getEmail());
		} else {
			mainView.findViewById(R.id.user_email_container).setVisibility(View.GONE);
		}
		
		updatePhoneText = (EditText) mainView.findViewById(R.id.update_phone_num_text);
		// The stored number is filled in before the input filter and watchers are attached. This
		// keeps the initial setText from being filtered or from marking the phone as changed.
		fillInPhoneNumber();
		updatePhoneText.setFilters(new InputFilter[] { new PhoneNumberInputFilter() });		
		// Registered before this screen's own watcher, so the number is reformatted before
		// afterTextChanged compares it.
		updatePhoneText.addTextChangedListener(
				new SKPhoneNumberFormattingTextWatcher(userAccountDataSource.getCountryId()));      
		updatePhoneText.addTextChangedListener(this);
		
		updatePhoneError = (TextView)mainView.findViewById(R.id.update_phone_num_error_text);
		
		updateZipText = (EditText) mainView.findViewById(R.id.update_zip_text);
		// Filled in before the listener is added, for the same reason as the phone field.
		fillInZip();
		updateZipText.addTextChangedListener(this);
		
		updateZipError = (TextView)mainView.findViewById(R.id.update_zip_error_text);
		
		verifyPhoneButton = (SKButton)mainView.findViewById(R.id.verify_button);
		verifyPhoneButton.setOnClickListener(this);
		
		// An already verified phone gets the flat image and a button that does not respond to
		// taps.
		if (userAcct.isPhoneVerified()){
			verifyPhoneButton.setButtonImage(R.drawable.blue_button_flat_60);
			verifyPhoneButton.setClickable(false);
		}
		
		changePasswordButton = (SKButton)mainView.findViewById(R.id.change_password_button);
		
		// Accounts connected through Facebook or Google get no click listener, so the
		// change-password button does nothing for them.
		if (userAcct.isFacebookConnected() || userAcct.isGoogleConnected()) {
			changePasswordButton.setButtonImage(R.drawable.blue_button_flat_60);
		} else {
			changePasswordButton.setOnClickListener(this);
		}
		
		logoutButton = (SKButton)mainView.findViewById(R.id.logout_button);
		logoutButton.setOnClickListener(this);

		deleteButton = (SKButton)mainView.findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);				
		
		return mainView;
	}

	/**
	 * Cancels any pending save requests and closes the dialog. It then drops observers and
	 * collaborator references, so later callbacks do not act on a torn-down screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (changeZipReq != null) {
			apiManager.cancel(changeZipReq, this);
		}
		
		changeZipReq = null;
		
		if (changeNumReq != null) {
			apiManager.cancel(changeNumReq, this);
		}
		
		changeNumReq = null;
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		notificationCenter.removeObserver(this);
		
		userAcct = null;
		awardsManager = null;	
		alertFactory = null;
		notificationCenter = null;
		userAccountDataSource = null;
	}	
    
    /**
     * Runs when the screen shows again, for example after returning from the change-password or
     * delete-account screen. Clearing buttonTapped lets the buttons respond again, and a finished
     * logout closes this screen.
     */
    @Override
    public void onScreenDidShow() {
    	
    	if (buttonTapped) {
    		buttonTapped = false;        	
    	}
    	
        if (loggedOut) {
        	popScreen();
        }
    }		
		
	private void fillInPhoneNumber() {	
		
		// The stored number is kept in network format. It is converted to display form and then
		// formatted for the account's country; if the conversion yields null, the field stays
		// empty.
		String displayNum = PhoneNumberValidator.numberFromNetworkFormattedForDisplay(userAcct.getPhoneNumber(), userAcct.getCountry());
		
		if (displayNum != null) {
			displayNum = SKPhoneNumberUtils.formatNumber(displayNum, 
					                                     userAcct.getCountry().intValue());
		
			updatePhoneText.setText(displayNum);
		}
    }
	
	private void fillInZip() {
		updateZipText.setText(userAcct.getZipCode());
	}
	
	/**
	 * Checks every field instead of stopping at the first error, so both error messages can show
	 * together. The phone is always required, even when unchanged, while the zip is only checked
	 * after an edit. For example, an unchanged empty zip passes, but a changed "123" fails.
	 */
	private boolean formIsValid() {
		
		boolean foundError = false;
		
		// phone number cannot be empty

		String phoneText = updatePhoneText.getText().toString();
		
		if ((phoneText == null) || (phoneText.length() == 0)) {			
			updatePhoneError.setText(R.string.common_empty_field_error_text);
			updatePhoneError.setVisibility(View.VISIBLE);
			foundError = true;
		} else if (!PhoneNumberValidator.isValid(phoneText, userAcct.getCountry())) {
			updatePhoneError.setText(R.string.user_account_invalid_phone_error_text);
			updatePhoneError.setVisibility(View.VISIBLE);
			foundError = true;
		}    
		
		// a changed zip code must have at least MIN_ZIP_DIGITS characters

		String zipText = updateZipText.getText().toString();

		if (zipChanged) {

			if (zipText.length() < MIN_ZIP_DIGITS) {
				updateZipError.setText(R.string.user_account_invalid_zip_error_text);
				updateZipError.setVisibility(View.VISIBLE);
				foundError = true;
			}			

		}
		
		return (foundError == false);
	}		
	
	private void setSaveButtonEnabled() {
		if (saveCheckmarkVisible == false) {
			saveCheckmarkVisible = true;
			setHasOptionsMenu(true);
		}
	}

	private void setSaveButtonDisabled() {
		if (saveCheckmarkVisible == true) {
			saveCheckmarkVisible = false;
			setHasOptionsMenu(false);
		}
	}
		
	@Override
	public void afterTextChanged(Editable s) {
		
		// The edited field is identified by comparing the Editable with each EditText's own
		// editable.
		if (s == updatePhoneText.getEditableText()) {
			
			// User changed the phone number, remove any
			// error message shown in a previous attempt
			
			updatePhoneError.setVisibility(View.GONE);		
			
			// Check if it has actually changed
			String previousNum = userAcct.getPhoneNumber();			
			// The new text is converted to network format, the form the stored number is kept in,
			// before comparing. That way the display formatting alone does not count as a change.
			String newNum = PhoneNumberValidator.numberFormattedForNetwork(updatePhoneText.getText().toString(),
					                                                       userAcct.getCountry());
			
			if (previousNum != null) {
				phoneNumChanged = !previousNum.equals(newNum);
			} else {
				// toString() of the editable is never null, so with no stored number any edit
				// counts as a change, even one that leaves the field empty.
				phoneNumChanged = (updatePhoneText.getEditableText().toString() != null);
			}			
			
		} else if (s == updateZipText.getEditableText()) {
			
			// User changed the zip code, remove any
			// error message shown in a previous attempt
			
			updateZipError.setVisibility(View.GONE);				
		
			if (userAcct.getZipCode() != null) {
				zipChanged = !userAcct.getZipCode().equals(updateZipText.getEditableText().toString());
			} else {
				// As with the phone: with no stored zip, any edit marks the zip as changed.
				zipChanged = (updateZipText.getEditableText().toString() != null);
			}
			
		}
		
		// show the check mark if phone or zip code has changed
		
		if (phoneNumChanged || zipChanged) {
			setSaveButtonEnabled();
		} else {
			setSaveButtonDisabled();
		}		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void onClick(View v) {
		
		// Ignores taps while buttonTapped is set. It is cleared by onScreenDidShow, the
		// verify-complete notification, a cancelled or finished logout, and the save paths.
		if (buttonTapped) {
			return;
		}
				
		buttonTapped = true;
		
		if (v == verifyPhoneButton) {	
			// Registers for the result before launching the flow, so the button state can be
			// updated when verification ends.
			notificationCenter.addObserver(this, "VerifyPhoneCompleteEvent");
			
			phoneVerificationController.launchVerifyPhoneFlow(null);
					
		} else if (v == changePasswordButton) {
			goToScreen(ChangePasswordScreen.class, null);			
		} else if (v == logoutButton) {
			// log event 'Logout'
			HashMap<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("RowName", "Logout");
			logger.onEvent("UserAccount|RowTapped", eventParams);
			prepareLogout();				
		} else if (v == deleteButton) {
			
			// log event 'DeleteAccount'
			HashMap<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("RowName", "DeleteAccount");
			logger.onEvent("UserAccount|RowTapped", eventParams);
			
			goToScreen(DeleteAccountScreen.class, null);				
		}
	}	
	
	private void handleSave() {
		
		// Does nothing while a save is still in flight, which prevents duplicate requests.
		if ((changeNumReq != null) || (changeZipReq != null)) {
			return;
		}
		
		// Hide soft keyboard from screen
		InputMethodManager inputMgr = (InputMethodManager)(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
		// Both fields share one window, so the zip field's token is enough to hide the keyboard.
		inputMgr.hideSoftInputFromWindow(updateZipText.getWindowToken(), 0);		
		
		updatePhoneError.setVisibility(View.GONE);
		updateZipError.setVisibility(View.GONE);		
		
		if (formIsValid() == false) {
			
			// Form was invalid, we won't try to send a request
			buttonTapped = false;
			
		} else {
			
			if ((phoneNumChanged == false) && (zipChanged == false)) {
				
				// We won't send a request in this case
				buttonTapped = false;
				
			} else {
				
				int id;
				
				// The status text matches what is being sent: both changed, phone only, or
				// otherwise zip only.
				if (phoneNumChanged && zipChanged) {
					id = R.string.user_account_phone_and_zip_status_message;
				} else if (phoneNumChanged) {
					id = R.string.user_account_phone_status_message;
				} else {
					id = R.string.user_account_zip_code_status_message; 
				}   

				// Set up a ProgressDialog to display while request is processing				

				progressDialog = ProgressDialog.show(getActivity(), "",
						                             getActivity().getString(id),
						                             true, false);		
				
				// Send off the appropriate requests
				
				if (phoneNumChanged == true) {

					// Both requests may be in flight at once, and both report to this screen's
					// completedResponse.
					changeNumReq = new SKAPI.UserChangePhoneNumberRequest();
					
					changeNumReq.newPhoneNumber = 
						PhoneNumberValidator.numberFormattedForNetwork(updatePhoneText.getText().toString(),
								                                       userAcct.getCountry());					
										
					apiManager.fetch(changeNumReq, this);
					
				}  
				
				if (zipChanged == true) {

					changeZipReq = new UserUpdateRequest();

					changeZipReq.zipCode = updateZipText.getText().toString();

					apiManager.fetch(changeZipReq, this);
					
				}
				
			}					
		}							
	}	
	
	private DialogInterface.OnClickListener logoutOkClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {			
			logout();
		}
	};

	/**
	 * Cancelling the awards warning clears both flags, so logout can be tried again.
	 */
	private DialogInterface.OnClickListener logoutCancelClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {			
			isLoggingOut = false;       			
			buttonTapped = false;
		}
	};	
	
	/**
	 * The awards warning appears only when the valid-request list is non-empty. For example, 2
	 * valid awards show the alert and logout waits for OK, while 0 logs out at once.
	 */
	private void prepareLogout() {
		
		if (isLoggingOut == false) {
			isLoggingOut = true;
			
			// If the user has any active (valid) awards, warn them to 
			// pick them up before they log out
			
			int numValidRequests = awardsManager.getValidRequests().size();

			if (numValidRequests > 0) {

				Activity activity = getActivity();

				alertFactory.showCustomAlert(activity.getString(R.string.user_account_just_so_you_know_title),
						                     activity.getString(R.string.user_account_log_out_warning),
						                     true,
						                     activity.getString(R.string.common_alert_ok),
						                     logoutOkClick,
						                     activity.getString(R.string.common_alert_cancel),
						                     logoutCancelClick,
						                     null, null);

			} else {
				logout();
			}
		}
	}
	
	private void logout() {
		
		// Observers are registered before userAccountDataSource.logout(), so a result posted
		// during that call still reaches this screen.
		notificationCenter.addObserver(this, "LogoutRequestSuccess");
		notificationCenter.addObserver(this, "LogoutRequestFailure");
		
		userAccountDataSource.logout();

		progressDialog = ProgressDialog.show(getActivity(), "",
				getActivity().getString(R.string.user_account_log_out_status_message),
				true, false);		
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}	
	
	/**
	 * The progress dialog is dismissed only when the other request is no longer pending. For
	 * example, if both were sent and the phone reply arrives first, changeZipReq is still set and
	 * the dialog stays. When the zip reply comes, changeNumReq is already null, so the dialog
	 * closes. Each changed flag and request is cleared whatever the outcome.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		
		if (request == changeNumReq) {
			
			if (changeZipReq == null) {
				progressDialog.dismiss();
				progressDialog = null;	
			}						
			
			if (response.success == true) {
				
				SKAPI.UserChangePhoneNumberResponse resp = 
					(SKAPI.UserChangePhoneNumberResponse)response.responseData;
				
				// A status of 0 is treated as success. Any other value shows the server's message,
				// or a generic retry message when none is given.
				if (resp.status.intValue() == 0) {					
					// Update our account
					userAcct.setPhoneNumber(changeNumReq.newPhoneNumber);	
					// A new number takes its verified state from the server. The verify button is
					// re-enabled only if the new number is not verified.
					userAcct.setPhoneVerified(resp.isVerified);
					userAcct.applyChanges();						
					setSaveButtonDisabled();
					if (userAcct.isPhoneVerified()) {
						verifyPhoneButton.setButtonImage(R.drawable.blue_button_flat_60);
						verifyPhoneButton.setClickable(false);
					} else {
						verifyPhoneButton.setButtonImage(R.drawable.blue_button_flat);
						verifyPhoneButton.setClickable(true);
					}
				} else {
					
					if (resp.errorMsg != null && resp.errorMsg.length() > 0) {
						updatePhoneError.setText(resp.errorMsg);
					} else {
						updatePhoneError.setText(R.string.user_account_please_try_again);
					}
					
					updatePhoneError.setVisibility(View.VISIBLE);
				}
				
			} else {
				alertFactory.showResponseErrorAlert(response);				
			}
			
			phoneNumChanged = false;
			
			changeNumReq = null;
			
		} else if (request == changeZipReq) {

			if (changeNumReq == null) {
				progressDialog.dismiss();
				progressDialog = null;	
			}						
			
			if (response.success == true) {
				
				UserUpdateResponse resp =
					(UserUpdateResponse)response.responseData;
				
				if (resp.status.intValue() == 0) {
					// Update our account
					userAcct.setZipCode(changeZipReq.zipCode);
					userAcct.applyChanges();						
					setSaveButtonDisabled();
				} else {						
					updateZipError.setText(resp.errorMsg);
					updateZipError.setVisibility(View.VISIBLE);
				}	
				
			} else {
				alertFactory.showResponseErrorAlert(response);
			}			
			
			zipChanged = false;
			
			changeZipReq = null;
		
		}
		
		// Taps are allowed again only after every request sent by this save has completed.
		if ((changeNumReq == null) && (changeZipReq == null)) {
			buttonTapped = false;
		}
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		
		// loggedOut is also set so onScreenDidShow pops the screen if it is shown again.
		if (event.equals("LogoutRequestSuccess")) {
			loggedOut = true;
			popScreen();
			resetLogoutState();
		} else if (event.equals("LogoutRequestFailure")) {
			resetLogoutState();			
			alertFactory.showCustomAlert(getString(R.string.common_alert_generic));
		} else if (event.equals("VerifyPhoneCompleteEvent")) {
			buttonTapped = false;
			if (userAcct.isPhoneVerified() == true){
				verifyPhoneButton.setButtonImage(R.drawable.blue_button_flat_60);
				verifyPhoneButton.setClickable(false);
			}
		} 		
	}	
	
	private void resetLogoutState() {
		
		isLoggingOut = false; 
		buttonTapped = false;
		
		// Removes every registration this screen holds, including the verify-complete observer.
		notificationCenter.removeObserver(this);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}			
	}	
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only called while setHasOptionsMenu(true) is in effect, which is while the save
        // checkmark is visible.
        menuInflater.inflate(R.menu.user_account_screen_menu, menu);
    }	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {		
        
        boolean handled = true;
        
        // The save item is reported as handled whatever handleSave does; every other item goes to
        // the superclass.
        if (menuItem.getItemId() == R.id.action_save_user_account) {   
        	handleSave();			
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        
        return handled;
    }	
}
