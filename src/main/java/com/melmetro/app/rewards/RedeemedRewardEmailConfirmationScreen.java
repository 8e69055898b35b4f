package com.melmetro.app.rewards;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.registration.LegalDetailsWebViewLauncher;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.validators.EmailValidator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This screen/view controller provides the interface and behavior for allowing the
 * user to specify (and confirm) an email address to which to send the details of
 *  a "redeemed reward" (emailed gift card), with a way to dismiss
 * the screen without providing such information, and a way to submit the gift card
 * redemption request (with the given email address) to the server for processing.
 */
public class RedeemedRewardEmailConfirmationScreen extends AppScreen implements INotificationObserver {

	private RedeemedRewardsDatasource redeemedRewardsDatasource; // See init().
	private UserAccount userAccount; // See init().
	private String rewardId; // See init().
	private String denominationId; // See init().
	private AlertViewFactory alertViewFactory; // See init().
	private NotificationCenter notificationCenter; // See init().
	
	/**
	 * Set true just before the redeem call and cleared only in handleRedemptionFailure; after a
	 * success the screen navigates away, so the flag stays set and later taps on the redeem button
	 * do nothing.
	 */
	private boolean redeemRequestInFlight;    // Flag indicating whether instance is waiting on a response from an email-based gift card redeem request it has already made.
	
	// UI Elements.
	private EditText emailField;       // Edittext for user-specified email address. 
	private View closeButton;         // "X" button for clearing the String entered into the emailField edittext.
	private View checkbox;            // Checkbox which must be checked to submit a redeem request for gift card.
	private TextView redeemRewardButton;     // button to submit a redeem request for gift card.
	private ProgressDialog progressDialog;   // Indeterminate progress wheel, to be displayed while waiting for API response from redeem request submission.

	/**
	 * Gets objects from the ScreenGlobals parameter needed by this view controller on
	 * initialization:
	 * @param screenGlobals Contains global service instances to get shared objects from, with fields used:
	 * 	          "redeemedRewardsDatasource", "userAccount", "alertFactory", 
	 * 	          "notificationCenter".
	 * 
	 * @param params Contains initial state values for this instance, with keys used: 
	 * 	          "reward_id" and "denomination_id".
	 * 
	 */
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		rewardId = params.get("reward_id");    
		denominationId = params.get("denomination_id");
		redeemedRewardsDatasource = screenGlobals.redeemedRewardsDatasource;
		alertViewFactory = screenGlobals.alertFactory;
		userAccount = screenGlobals.userAccount;
		notificationCenter = screenGlobals.notificationCenter;
	}

	/**
	 * Inflates this view "screen", and also 
	 * sets it up so that:
	 *    -- The user can enter an email address for delivery of redeemed gift card details.
	 *    -- The user can submit this email address in a request to receive these gift card details.
	 *    -- The user can dismiss the screen.
	 * 
	 * @param inflater Inflater for this view. 
	 * @param container Container for this view.
	 * @param savedInstanceState Holds saved state.
	 * 
	 */
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.reward_email_confirmation_screen, container, false);

		// Set UI title and register for relevant notifications.
		this.setAppScreenTitle(R.string.redeemed_reward_email_confirmation_screen_title);
		// Both result events are needed; without the failure observer the progress dialog would
		// stay up and redeemRequestInFlight would never be cleared.
		notificationCenter.addObserver(this, "EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT");
		notificationCenter.addObserver(this, "EMAILED_REWARD_REDEMPTION_FAILURE_EVENT");

		closeButton  = mainView.findViewById(R.id.close_button); 
		closeButton.setOnClickListener(new CloseButtonClick(this));
		emailField = (EditText) mainView.findViewById(R.id.email_field);
		// The watcher must be attached before the prefill below so the clear button's visibility
		// matches the initial text.
		emailField.addTextChangedListener(new EmailChangedTextWatcher(this));

		// Pre-fill email field if an email address already associated with account.
		emailField.setHint(getString(R.string.common_email_address));
		// The stored email is only prefilled when it is non-null and non-empty. Setting the text
		// fires the watcher added above, which shows the clear button for the prefilled value.
		if((userAccount.getEmail() != null) && !userAccount.getEmail().isEmpty()) {
			emailField.setText(userAccount.getEmail());
		}

		// Set up TOS agreement check box.
		checkbox = mainView.findViewById(R.id.tos_checkbox);
		View checkboxClickableArea = mainView.findViewById(R.id.tos_checkbox_click);
		checkboxClickableArea.setOnClickListener(new CheckboxClick(checkbox));

		// set up RedeemRewardButton...
		redeemRewardButton = (TextView) mainView.findViewById(R.id.redeem_reward_button);
		redeemRewardButton.setOnClickListener(new RedeemRewardClick(this));

		// Style and set up "See TOS Here" link.
		TextView tosLink = (TextView) mainView.findViewById(R.id.tos_link);
		String tosLinkText = getString(R.string.common_learn_more_here_link);
		SpannableString underlinedLink = new SpannableString(tosLinkText);
		// The span covers the whole string (0 to length), so the entire link text is underlined.
		underlinedLink.setSpan(new UnderlineSpan(), 0, tosLinkText.length(), 0); // make it look like a link.
		tosLink.setText(underlinedLink);
		// Passed through unchanged to LegalDetailsWebViewLauncher, which decides how to use it.
		Integer tosLaunchFlagVariantNum = 1;
		tosLink.setOnClickListener(new LegalDetailsWebViewLauncher(getBaseActivity(), tosLaunchFlagVariantNum, screenGlobals.clientFlagsManager));		

		return mainView;
	}

	/**
	 * Overrides method in parent class, for additionally unregistering this controller from listening to any
	 * Notifications from the "notificationCenter".
	 */
	@Override 
	public void onDestroy() {
		super.onDestroy();
		// Observers registered in createScreen are removed here so events arriving after
		// destruction do not reach a screen whose views are gone.
		notificationCenter.removeObserver(this);
	}
	
	/**
	 * Performs action for when the "redeem reward" button is pressed.
	 * Basically the user first must check the TOS checkbox, and enter an email
	 * address accepted by the client-side EmailValidator. If either is not satisfied,
	 * then alert views are presented to the user with an appropriate message describing why the
	 * request was not proceeded.
	 */
	private void redeemReward() {
		// Performs no action if an API request to redeem reward in progress.
		if (redeemRequestInFlight) {
			return;
		}

		// Check checkbox and email field to alert user if not set as required
		if (!checkbox.isSelected()) {
			// The checkbox is checked before the email, so when both are missing only the checkbox
			// alert is shown.
			alertViewFactory.showCustomAlert(getString(R.string.redeemed_reward_email_confirmation_screen_alert_checkbox_msg));
		} else if (!EmailValidator.isValid(emailField.getText().toString().trim())) {
			alertViewFactory.showCustomAlert(getString(R.string.redeemed_reward_email_confirmation_screen_alert_invalid_email_msg));
		} else {
			// An API call to redeem the reward has now been submitted, and the result is pending from it. 
			redeemRequestInFlight = true;

			// Show progress dialog.
			if (progressDialog == null) {
				// The dialog is created once and then reused; it is indeterminate and not
				// cancelable (last two arguments), so the user cannot dismiss it while a request
				// is pending.
				progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.common_loading_text), true, false);
			} else if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

			// The trimmed address is sent, which is the same string the validator checked above,
			// so surrounding whitespace never reaches the server.
			redeemedRewardsDatasource.redeemEmailedReward(rewardId, denominationId, emailField.getText().toString().trim());
		}
	}

	/**
	 * Handle case where server returns success indication for gift card redemption.
	 * Close the progress dialog, and then go to confirmation screen with information
	 * from successful gift card redemption passed along through given arguments.
	 * @param rewardImage
	 * @param shareUrl
	 * @param rewardDetailsUrl
	 */
	private void  handleRedemptionSuccess(String rewardImage, String shareUrl, String rewardDetailsUrl) {
		// close progress.
		progressDialog.dismiss();
		// Go to confirmation screen.
		HashMap<String, String> screenParams = new HashMap<String, String>();
		// rewardId comes from init(); the remaining values come from the success event data.
		screenParams.put("reward_id", rewardId);
		screenParams.put("reward_image_url", rewardImage);		
		screenParams.put("share_url", shareUrl);
		screenParams.put("reward_details_url", rewardDetailsUrl);
		goToScreenInCurrentActivity(RedeemedRewardConfirmationScreen.class, screenParams);
	}

	/**
	 * Handle case where server returns a failure indication for gift card redemption.
	 * Close the progress dialog, and display an alert to the user indicating the
	 * type of failure.
	 * @param message
	 */
	private void  handleRedemptionFailure(String message) {
		// close progress.
		progressDialog.dismiss();
		
		// display an alert with the given message.
		alertViewFactory.showCustomAlert(message);
		// The flag is cleared after the alert, so the user can retry once the failure has been
		// shown.
		redeemRequestInFlight = false;
	}
	
	/**
	 * Causes the emailField close button to show up when this method is called,
	 * call occurs when user types something into the email address field.
	 */
	private void showClearEmailButton() {
		closeButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Causes the emailField close button to hide, when this method is called.
	 * called occurs when the user-edited email address field becomes empty.
	 */
	private void hideClearEmailButton() {
		closeButton.setVisibility(View.GONE);
	}

	/**
	 * Method clearing the String entered in the emailField edittext. (To be called
	 * when that closeButton is pressed.)
	 */
	private void clearEmailField() {
		emailField.setText("");
	}
	
	/**
	 * Implements TextWatcher, for calling appropriate methods depending upon
	 * if a result has any text in it.
	 * Note that this class doesn't make use of all the callbacks provided; however,
	 * the 'onTextChanged' callback is used in order to show/hide the "close button"
	 * for clearing the entered email address.
	 */
	private static class EmailChangedTextWatcher implements TextWatcher {

		// Weak reference to this instance's parent screen
		private WeakReference<RedeemedRewardEmailConfirmationScreen> confirmationScreenRef;
		
		public EmailChangedTextWatcher(RedeemedRewardEmailConfirmationScreen confirmationScreen) {
			// The listeners hold the screen only weakly so the views they are attached to do not
			// keep the screen alive; callbacks that fire after it is collected do nothing.
			confirmationScreenRef = new WeakReference<RedeemedRewardEmailConfirmationScreen>(confirmationScreen);
		}

		// Defines behavior to be performed *before* text in the text
		// element is changed.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		/**
		 * Defines behavior to be performed *when* the text in the text
		 * element is actually changed. That is, performs actions based on:
		 * 
		 * @param s: contents in text area, used to determine whether close
		 *        button is shown 
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			RedeemedRewardEmailConfirmationScreen confirmationScreen = confirmationScreenRef.get();
			if (confirmationScreen != null) {
				// Empty text hides the clear button; any character, including whitespace, shows
				// it.
				if (s.toString().isEmpty()) {
					confirmationScreen.hideClearEmailButton();
				} else {
					confirmationScreen.showClearEmailButton();
				}
			}
		}

		// Defines behavior to be performed *after* text in the text
		// element is changed.
		@Override
		public void afterTextChanged(Editable s) { }		
	}

	/**
	 * Extending the OnClickListener implementation for performing actions
	 * when the users clicks the same close button, for clearing an entered 
	 * email address from the text field it is paired with.
	 * 
	 */	
	private static class CloseButtonClick implements View.OnClickListener {

		// Weak reference to this instance's parent screen
		private WeakReference<RedeemedRewardEmailConfirmationScreen> confirmationScreenRef;

		/**
		 * Constructor, which caches a WeakReference to the given confirmationScreen,
		 * in its reference member variable.
		 * @param confirmationScreen RedeemedRewardEmailConfirmationScreen instance.
		 */
		public CloseButtonClick(RedeemedRewardEmailConfirmationScreen confirmationScreen) {
			confirmationScreenRef = new WeakReference<RedeemedRewardEmailConfirmationScreen>(confirmationScreen);
		}

		/**
		 * Performs clearing of an email address entry field.
		 */
		@Override
		public void onClick(View v) {
			// get() is called twice, and the screen can in principle be collected between the null
			// check and the call.
			if (confirmationScreenRef.get() != null) {
				confirmationScreenRef.get().clearEmailField();
			}
		}
	}

	/**
	 * Extends the standard onClickListener implementation, so that an instance of this
	 * subclass calls redeemReward() on the parent RedeemedRewardEmailConfirmationScreen 
	 * instance, upon each "click event" of a given "Redeem Reward" button.
	 */
	private static class RedeemRewardClick implements View.OnClickListener {

		// Weak reference to this instance's parent screen
		private WeakReference<RedeemedRewardEmailConfirmationScreen> screenRef;

		public RedeemRewardClick(RedeemedRewardEmailConfirmationScreen emailConfirmationScreen) {
			screenRef = new WeakReference<RedeemedRewardEmailConfirmationScreen>(emailConfirmationScreen);
		}
		
		/**
		 * Calls redeemReward() method on the wrapped screen object.
		 */
		@Override
		public void onClick(View v) {
			RedeemedRewardEmailConfirmationScreen emailConfirmationScreen = screenRef.get();
			if (emailConfirmationScreen != null) {
				emailConfirmationScreen.redeemReward();
			}
		}
	}

	/**
	 * Extends the standard onClickListener implementation, so that an instance of this
	 * subclass performs checking of the simple check box which must be checked to enable
	 * submitting the redeem request for redeeming an emailed gift card (based on 
	 * terms and conditions shown to user).
	 * Simply performing: checkbox.setSelected(!checkbox.isSelected())
	 */
	private static class CheckboxClick implements View.OnClickListener {

		// member variable for holding reference to the checkbox.
		private View checkbox;

		/**
		 * Constructs and caches reference to given checkbox instance, in
		 * a member variable field.
		 * @param displayedCheckbox the View containing the check-box.
		 */
		public CheckboxClick(View displayedCheckbox) {
			// This holds a strong reference to the checkbox view itself, not to the screen, so no
			// weak reference is used here.
			checkbox = displayedCheckbox;
		}
		
		/**
		 * Toggles selection state of the cached checkbox.
		 */
		@Override
		public void onClick(View v) {
			// The checked state lives only in the view's selected flag, which redeemReward()
			// reads.
			checkbox.setSelected(!checkbox.isSelected());
		}
	}
	
	
	/**
	 * Upon receiving one of our relevant types of notification events coming from the
	 * "notificationCenter", this method performs its corresponding type of action, as
	 * follows:
	 * EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT: Gets needed result data (from event data
	 *  passed in "eventData" parameter), and passes those data to the handleRedemptionSuccess()
	 *  method, to be suitably interpreted by that method.
	 * EMAILED_REWARD_REDEMPTION_FAILURE_EVENT: Gets needed failure remark (from event data
	 *  passed in "eventData" parameter), and passes these data to the handleRedemptionFailure()
	 *  method, to be suitably interpreted by that method.
	 */
	@Override
	public void onNotification(String eventName, HashMap<String, Object> eventData) {
		// EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT
		if (eventName.equals("EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT")) {
			// These values are forwarded as screen parameters for RedeemedRewardConfirmationScreen
			// under the same key names.
			String rewardImage = (String) eventData.get("reward_image_url");
			String shareUrl = (String) eventData.get("share_url");
			String rewardDetailsUrl = (String) eventData.get("reward_details_url");
			handleRedemptionSuccess(rewardImage, shareUrl, rewardDetailsUrl);
		} // EMAILED_REWARD_REDEMPTION_FAILURE_EVENT
		else if (eventName.equals("EMAILED_REWARD_REDEMPTION_FAILURE_EVENT")) {
			// The message may be null if the event lacks this key; it is passed to the alert
			// unchanged.
			String message = (String) eventData.get("REWARD_ERROR_MESSAGE");
			handleRedemptionFailure(message);
		}
	}
}
