/*
 * Shows the sign-in choice screen with an email button and two other provider buttons, and starts
 * the matching registration flow on the hosting activity when one is tapped. init must run before
 * createScreen, because it copies the shared collaborators out of ScreenGlobals. Each tap disables
 * the three buttons until the screen is shown again or a FlowEndedEvent reports failure or error,
 * which also displays the error text. While the new-user scan bonus flow is active, a
 * congratulations panel and a skip button appear, and the skip button opens a confirmation dialog.
 * Pressing back may click skip, do nothing, finish registration, or request a guest account and
 * wait for its success notification.
 */
package com.melmetro.app.registration;

import com.melmetro.app.account.UserAccountDataSource;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SelectLoginFlowScreen extends AppScreen implements INotificationObserver {

	private FirstUseController firstUseController;
	private SKButton facebookFlowButton;
	private SKButton googlePlusFlowButton;
	private SKButton emailFlowButton;
	private SKButton skipButton;
	private TextView errorText;
	private NotificationCenter notificationCenter;
	private AppActivityManager appActivityManager;
	private AppPreferences appPrefs;
	private AlertViewFactory alertViewFactory;
	private UserAccountDataSource userAccountDataSource;
	/**
	 * True only when the launch params ask for the invite-flow title; createScreen checks it
	 * before the bonus-flow branch.
	 */
	private boolean showRegisterForInviteTitle;
	private NewUserScanBonusFlowController newUserScanBonusFlowController;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		appActivityManager = screenGlobals.appActivityManager;
		notificationCenter = screenGlobals.notificationCenter;
		firstUseController = screenGlobals.firstUseController;
		userAccountDataSource = screenGlobals.userAccountDataSource;
		appPrefs = screenGlobals.appPrefs;
		newUserScanBonusFlowController = screenGlobals.newUserScanBonusFlowController;
		alertViewFactory = screenGlobals.alertFactory;
		// Boolean.valueOf gives true for "true" in any letter case and false for a missing key or
		// any other text.
		showRegisterForInviteTitle = Boolean.valueOf(params.get("LaunchContactPickerPostRegistration"));
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.select_flow_screen_v2, container,false);

		errorText = (TextView)mainView.findViewById(R.id.error_text);

		emailFlowButton = (SKButton) mainView.findViewById(R.id.email_flow);
		// Impressions are suppressed, so only the click is logged. Element 31 is also the origin
		// element the email listener passes on.
		setupLogging(emailFlowButton,31,7);
		emailFlowButton.setOnClickListener(emailFlowClickListener);

		facebookFlowButton = (SKButton) mainView.findViewById(R.id.facebook_flow);
		setupLogging(facebookFlowButton,30,7);
		facebookFlowButton.setOnClickListener(fbFlowClickListener);

		googlePlusFlowButton = (SKButton) mainView.findViewById(R.id.gplus_flow);
		setupLogging(googlePlusFlowButton,70,7);
		googlePlusFlowButton.setOnClickListener(googlePlusFlowClickListener);

		// Added here and removed in onDestroy. The guest-creation events are added later, in
		// onBackPressed.
		notificationCenter.addObserver(this, "FlowEndedEvent");

		TextView title = (TextView)mainView.findViewById(R.id.title_text);

		// The invite title takes priority over the bonus panel. skipButton is assigned only in the
		// bonus branch, so it stays null otherwise, and onBackPressed depends on that.
		if (showRegisterForInviteTitle) {
			title.setText(R.string.select_login_screen_title_for_invite_flow);

		} else if (newUserScanBonusFlowController.isActive()) {
			title.setVisibility(View.INVISIBLE);
			mainView.findViewById(R.id.congratulations).setVisibility(View.VISIBLE);

			TextView unlockedKicks = (TextView)mainView.findViewById(R.id.unlocked_kicks_text);

			// The kicks string fills both the first and the third format argument, with the gift
			// card amount between them.
			String unlockKicksStr = getString(R.string.select_login_screen_unlocked_kicks,newUserScanBonusFlowController.getKicksString(),
					 newUserScanBonusFlowController.getGiftCardAmount(), newUserScanBonusFlowController.getKicksString());

			unlockedKicks.setText(unlockKicksStr);

			skipButton = (SKButton)mainView.findViewById(R.id.skip_button);

			// set up logging.
			SKAPI.ClientLogRecord skipRecord = new SKAPI.ClientLogRecord();
			skipRecord.action = 7;
			skipRecord.element = 32;

			IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
			optionalParams.suppressImpressions = true;

			skipButton.setupEventLog(skipRecord, eventLogger, optionalParams);

			// set up click listener.
			skipButton.setVisibility(View.VISIBLE);
			// SkipClick holds the screen only weakly, so a click after the screen has been
			// collected does nothing.
			skipButton.setOnClickListener(new SkipClick(this));

		}

		return mainView;
	}

	@Override
	public boolean shouldHideBack(){
		// Back stays visible only when canGoBack is true, first use is over and the bonus flow is
		// inactive.
		return !canGoBack() || firstUseController.isInFirstUse()|| newUserScanBonusFlowController.isActive();
	}

	@Override
	public void onScreenDidShow(Object mode) {
		super.onScreenDidShow(mode);
		// Buttons disabled by an earlier tap become usable again every time the screen reappears.
		toggleButtons(true);
		// If a flow has already logged the user in, first use advances to its next screen;
		// otherwise this screen pops itself.
		if(userAccountDataSource.isLoggedInCheck()){
			if(firstUseController.isInFirstUse()){
				firstUseController.gotoNextScreen();
			}else{
				popScreen();
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		notificationCenter.removeObserver(this);
	}

	private View.OnClickListener emailFlowClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view){
			// Disabling all three buttons blocks a second flow from starting while one is in
			// progress.
			toggleButtons(false);
			errorText.setVisibility(View.INVISIBLE);

			appActivityManager.getAppScreenActivity().goToEmailRegistration(getOriginParams(31));
		}
	};

	private View.OnClickListener fbFlowClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view){
			toggleButtons(false);
			errorText.setVisibility(View.INVISIBLE);
			appActivityManager.getAppScreenActivity().goToFbRegistration(getOriginParams(30));

		}

	};

	private View.OnClickListener googlePlusFlowClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view){
			toggleButtons(false);
			appActivityManager.getAppScreenActivity().goToGooglePlusRegistration(getOriginParams(70));

		}
	};

	/**
	 * Copies any incoming origin keys to flow_-prefixed keys, then overwrites origin_screen with
	 * "46" and origin_element with the argument. For example, origin_screen "12" and argument 30
	 * give flow_origin_screen "12", origin_screen "46" and origin_element "30". The map written is
	 * the screen's own params, not a copy, so these changes stay for later calls.
	 */
	private Map<String,String> getOriginParams(int originElement){
		Map<String,String> originParams = params;
		if(params.get("origin_screen") != null){
			originParams.put("flow_origin_screen", params.get("origin_screen"));
		}
		if(params.get("origin_element") != null){
			originParams.put("flow_origin_element", params.get("origin_element"));
		}
		if(params.get("origin_element_id") != null){
			originParams.put("flow_origin_element_id", params.get("origin_element_id"));
		}
		if(params.get("origin_overlay") != null){
			originParams.put("flow_origin_overlay", params.get("origin_overlay"));
		}
		originParams.put("origin_screen",Integer.toString(46));
		originParams.put("origin_element",Integer.toString(originElement));
		return originParams;
	}

	/**
	 * False while no activity is current or a flow is running. Otherwise true in debug mode, when
	 * logged in, or when the device has never registered.
	 */
	private boolean canGoBack(){
		if(appActivityManager.getCurrentActivity() == null){
			return false;
		}
		else if (appActivityManager.getAppScreenActivity().getCurrentFlow() != null){
			return false;
		}
		else{
			return (appActivityManager.getAppScreenActivity().debugMode() || userAccountDataSource.isLoggedInCheck() || !appPrefs.isDeviceHasRegistered());
		}
	}

	@Override
	public BackPressedState onBackPressed(){
		BackPressedState returnState;

		// When the bonus skip button exists, back acts as a tap on it and opens the confirmation
		// dialog instead of leaving.
		if (skipButton != null) {
			skipButton.performClick();
			returnState = BackPressedState.DONT_GO_BACK;

		} else if(!canGoBack()){
			returnState = BackPressedState.DONT_GO_BACK;
		}
		else if (userAccountDataSource.hasAccount()){
			if(firstUseController.isInFirstUse()){
				returnState = BackPressedState.PERFORM_SCREEN_BACK;
			}else{
				appActivityManager.getAppScreenActivity().finishRegistration(false);
				returnState = BackPressedState.PERFORM_SCREEN_BACK;
			}
		}
		else{
			// Only in debug mode is a missing country id set to 1 before the guest request.
			if(userAccountDataSource.getCountryId() == null && appActivityManager.getAppScreenActivity().debugMode()){
				userAccountDataSource.setCountryId(1);
			}
			// These observers are registered before createGuest so that its result notification
			// can reach onNotification. Back stays blocked until the success event finishes
			// registration.
			notificationCenter.addObserver(this, "CreateGuestRequestSuccess");
			notificationCenter.addObserver(this, "CreateGuestRequestFailure");
			userAccountDataSource.createGuest(12);
			returnState = BackPressedState.DONT_GO_BACK;
		}
		return returnState;
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		// Events arriving while another screen covers this one are ignored.
		if (this.isTopScreen()){
			if(event.equals("CreateGuestRequestSuccess")){
				appActivityManager.getAppScreenActivity().finishRegistration(false);
			}
			if (event.equals("FlowEndedEvent")){
				handleFlowEndedEvent(args);
			}
		}
	}

	private void handleFlowEndedEvent(HashMap<String, Object> args) {

		// The args map must carry a FlowStatus under "FlowStatus"; a null value there would throw
		// at the equals call below.
		IRegistrationAndLoginFlow.FlowStatus flowStatus = (IRegistrationAndLoginFlow.FlowStatus)args.get("FlowStatus");
		// Other statuses leave the screen unchanged; only failure and error show a message and
		// re-enable the buttons.
		if (flowStatus.equals(IRegistrationAndLoginFlow.FlowStatus.FAILURE) || flowStatus.equals(IRegistrationAndLoginFlow.FlowStatus.ERROR)){
			String errorMsg = (String) args.get("FlowErrorMsg");

			AppScreenActivity appScreenActivity = getAppScreenActivity();
			// The activity's current flow is handed to resetCurrentFlow before the error is shown.
			appScreenActivity.resetCurrentFlow(appScreenActivity.getCurrentFlow());

			if (errorMsg != null){
				errorText.setText(errorMsg);
			}
			else{
				// Used when the event carries no FlowErrorMsg.
				errorText.setText(R.string.registration_fb_connect_error);
			}

			errorText.setVisibility(View.VISIBLE);
			toggleButtons(true);
		}
	}

	@Override
	public boolean shouldDisplayAppScreenHeader() {
		return false;
	}

	/**
	 * The skip button is not touched here, so it stays clickable while a flow runs.
	 */
	private void toggleButtons(boolean clickable) {
		facebookFlowButton.setClickable(clickable);
		googlePlusFlowButton.setClickable(clickable);
		emailFlowButton.setClickable(clickable);
	}

	/**
	 * Builds a click log record with the given element and action and attaches it to the button
	 * with impressions suppressed.
	 */
	private void setupLogging(SKButton button, int element, int action)
	{
		SKAPI.ClientLogRecord buttonRecord = new SKAPI.ClientLogRecord();
		buttonRecord.element = element;
		buttonRecord.action = action;

		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		params.suppressImpressions = true;

		button.setupEventLog(buttonRecord, eventLogger, params);
	}

	private static class SkipClick implements View.OnClickListener {
		private WeakReference<SelectLoginFlowScreen> screenRef;

		public SkipClick(SelectLoginFlowScreen screen) {
			screenRef = new WeakReference<SelectLoginFlowScreen>(screen);
		}

		@Override
		public void onClick(View v) {
			if (screenRef.get() != null) {
				screenRef.get().showConfirmationDialog();
			}
		}

	}

	/**
	 * The dialog's sign-up choice only logs an event, while its skip choice closes the top context
	 * and logs as well. Both choices log element 116 and differ only in the action.
	 */
	private void showConfirmationDialog() {
		alertViewFactory.showCustomAlert(getBaseActivity(), null,
				getString(R.string.select_login_screen_skip_confirmation,
						newUserScanBonusFlowController.getKicksString()),
				true,
				getString(R.string.common_button_sign_up),
				new SignUpClick(eventLogger),
				getString(R.string.common_button_skip),
				new CloseClick(this, eventLogger),
				null,
				null);
	}

	/**
	 * Holds the logger directly rather than the screen, so it can log even after the screen is
	 * gone.
	 */
	private static class SignUpClick implements DialogInterface.OnClickListener {
		private UserEventLogger logger;

		public SignUpClick(UserEventLogger logger) {
			this.logger = logger;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
			record.element = 116;
			record.action = 7;
			logger.detectedEvent(record);
		}
	}

	private static class CloseClick implements DialogInterface.OnClickListener {
		private WeakReference<SelectLoginFlowScreen> screenRef;
		private UserEventLogger logger;

		public CloseClick(SelectLoginFlowScreen screen, UserEventLogger logger) {
			this.screenRef = new WeakReference<SelectLoginFlowScreen>(screen);
			this.logger = logger;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (screenRef.get() != null) {
				// The event is logged only when the screen still exists, after the top context has
				// been closed.
				screenRef.get().getAppScreenActivity().closeTopContext();
				SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
				record.element = 116;
				record.action = 31;
				logger.detectedEvent(record);
			}
		}
	}
}
