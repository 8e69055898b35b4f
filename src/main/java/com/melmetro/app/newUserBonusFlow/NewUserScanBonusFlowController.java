package com.melmetro.app.newUserBonusFlow;

import android.content.DialogInterface;

import com.melmetro.app.R;
import com.melmetro.app.account.Authenticator;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.NewUserScanBonusActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.contacts.ContactPickerScreen;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.overlays.OverlaysManager;
import com.melmetro.app.registration.LoginPickerV3Screen;
import com.melmetro.app.store.StoresScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Drives the new user scan bonus flow: INTRO, SCAN, KICKS_WIDGET, then REGISTER and/or INVITE,
 * then FINISH. A null currentStep means no flow is running, and startFlow ignores calls while a
 * step is set.
 */
public class NewUserScanBonusFlowController implements IAPICallback,
		INotificationObserver {
	private AppActivityManager appActivityManager;
	private APIManager apiManager;
	private AppPreferences appPreferences;
	private UserAccount userAccount;
	private NotificationCenter notificationCenter;
	private AlertViewFactory alertViewFactory;
	private SKAPI.ScanSimulationCompleteResponse scanSimulationCompleteResponse;

	private HashMap<String, String> flowOriginParams;

	/**
	 * helper enum for keeping track of the current step in the flow
	 *
	 */
	private static enum FlowStep {
		INTRO, SCAN, KICKS_WIDGET, REGISTER, INVITE, FINISH
	}

	private static final String SCAN_SIMULATION_RESPONSE = "SCAN_SIMULATION_RESPONSE";
	public static final String SCAN_SIMULATION_REQUEST_FAILED = "SCAN_SIMULATION_REQUEST_FAILED";
	public static final String SCAN_SIMULATION_BONUS_FLOW_COMPLETED = "SCAN_SIMULATION_BONUS_FLOW_COMPLETED";
	private FlowStep currentStep;

	private SKAPI.ScanSimulationCompleteRequest scanSimulationCompleteRequest;

	public NewUserScanBonusFlowController(AppActivityManager appActivityManager,
			APIManager apiManager, AppPreferences appPreferences,
			UserAccount userAccount, NotificationCenter notificationCenter,
			AlertViewFactory alertViewFactory) {
		this.appActivityManager = appActivityManager;
		this.apiManager = apiManager;
		this.appPreferences = appPreferences;
		this.userAccount = userAccount;
		this.notificationCenter = notificationCenter;
		this.alertViewFactory = alertViewFactory;
		// Registered at construction so a change of user id drops the cached simulation response
		// even when no flow is running.
		this.notificationCenter.addObserver(this,
				"UserAccountIdChangedEvent");
	}

	public void destroy() {
		this.notificationCenter.removeObserver(this);
	}

	/**
	 *
	 * Finishes the flow, do cleanup
	 *
	 * @param didComplete
	 *            true if the bonus was successfully collected, false if the
	 *            user exited the flow before reaching the end
	 */
	public void finish(boolean didComplete) {

		// Clearing the step first makes isActive false and turns any later next() call into a
		// no-op.
		currentStep = null;
		if (this.scanSimulationCompleteRequest != null) {
			// Cancelling an in-flight request keeps completedResponse from calling next() on a
			// flow that has already ended.
			this.apiManager.cancel(this.scanSimulationCompleteRequest, this);
			this.scanSimulationCompleteRequest = null;
		}
		scanSimulationCompleteResponse = null;
		// Only the flow's AUTHENTICATOR_SUCCESS observer is removed; UserAccountIdChangedEvent
		// stays registered so later user id changes are still seen.
		this.notificationCenter.removeObserver(this, "AUTHENTICATOR_SUCCESS");
		BaseActivity activity = appActivityManager.getCurrentActivity();
		// Only the bonus flow's own activity is closed; if the user is elsewhere, such as the
		// login activity, that activity stays open.
		if (activity instanceof NewUserScanBonusActivity) {
			activity.finish();
		}
		if (didComplete) {
			OverlaySpec NUSBOveraySpec = OverlaysManager
					.buildOverlaySpec(NewUserScanBonusCompleteOverlay.class);
			NUSBOveraySpec.tapToDismiss = true;
			// This relies on flowOriginParams still being set, so it must run before the line that
			// nulls it. A layout version of null was stored as the string "null", and parseInt
			// then throws.
			NUSBOveraySpec.nusbLayoutVersion = Integer.parseInt(this.flowOriginParams.get("nusb_layout_version"));
			OverlaysManager.getInstance().addOverlay(NUSBOveraySpec);
			this.notificationCenter
					.notifyEvent(SCAN_SIMULATION_BONUS_FLOW_COMPLETED);
		}
		// After this, copyFlowOriginParams throws until startFlow runs again, because the HashMap
		// copy constructor rejects null.
		flowOriginParams = null;
	}

	public void setIntroStep() {
		this.currentStep = FlowStep.INTRO;
	}

	public boolean isActive() {
		return this.currentStep != null;
	}

	public HashMap<String, String> copyFlowOriginParams() {
		return new HashMap<String, String>(flowOriginParams);
	}

	/**
	 *
	 * @param screenId
	 *            the originating screen Id
	 */
	public void startFlow(Integer screenId, Integer layoutVersion) {
		// A second start while a flow is running is ignored, so the first caller's origin params
		// are kept.
		if (this.currentStep != null) {
			return;
		}
		flowOriginParams = new HashMap<String, String>();
		// origin_screen is overwritten at each step, while flow_origin_screen keeps the screen the
		// flow started from. A flow started with no screen under it (a launch link) has neither: the
		// screens read these as numbers.
		if (screenId != null) {
			flowOriginParams.put("origin_screen", String.valueOf(screenId));
			flowOriginParams.put("flow_origin_screen", String.valueOf(screenId));
		}
		flowOriginParams.put("flow_origin_element", String.valueOf(111));
		flowOriginParams.put("nusb_layout_version", String.valueOf(layoutVersion));

		// read scanSimulationCompleteResponse from
		// persisted string
		if (this.scanSimulationCompleteResponse == null) {
			// A response saved by an earlier run lets the intro and scan steps be skipped.
			String scanSimRespStr = this.appPreferences.getString(SCAN_SIMULATION_RESPONSE);
			if (scanSimRespStr != null) {
				try {
					this.scanSimulationCompleteResponse = new SKAPI.ScanSimulationCompleteResponse();
					this.scanSimulationCompleteResponse.populateUsingJSONObject(new JSONObject(scanSimRespStr));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		BaseActivity activity = appActivityManager.getCurrentActivity();
		if (scanSimulationCompleteResponse != null) {
			// if we have the response from the server, the
			// kicks widget screen is the first user facing
			// screen

			currentStep = FlowStep.KICKS_WIDGET;

			// Params are copied so the step-specific keys never leak into flowOriginParams.
			HashMap<String, String> params = copyFlowOriginParams();
			params.put("origin_element", String.valueOf(111));
			populateParamsForKicksWidgetScreen(params);
			PageIdentifierV2 pageIdentifierV2 = new PageIdentifierV2(
				NewUserScanBonusActivity.class,
				NewUserScanBonusKicksWidgetScreen.class, params);
			activity.goToScreenForPageIdentifierV2(pageIdentifierV2);

		} else {

			// no simulation response, so we haven't
			// checked with the server
			// show the first screen of the flow
			this.currentStep = FlowStep.INTRO;
			PageIdentifierV2 pageIdentifierV2 = new PageIdentifierV2(
					NewUserScanBonusActivity.class,
					NewUserScanBonusIntroScreen.class, this.flowOriginParams);
			activity.goToScreenForPageIdentifierV2(pageIdentifierV2);
		}
	}

	/**
	 * The complete screen's find kicks button: opens the stores screen in the home activity and
	 * ends the flow as completed.
	 */
	public void goToStores() {
		BaseActivity activity = appActivityManager.getCurrentActivity();
		if (this.currentStep != null && activity != null) {
			activity.goToScreenForPageIdentifierV2(new PageIdentifierV2(HomeActivity.class, StoresScreen.class, null));
			finish(true);
		}
	}

	public void next() {
		BaseActivity activity = appActivityManager.getCurrentActivity();
		// Calls that arrive after finish or with no current activity are dropped silently.
		if (this.currentStep != null && activity != null) {
			HashMap<String, String> params = copyFlowOriginParams();

			// if flow currently in register step, check to make doubly sure that
			// user is actually registered

			if (this.currentStep == FlowStep.REGISTER
					&& !userAccount.isRegistered()) {
				currentStep = FlowStep.KICKS_WIDGET;
			}

			if (this.currentStep == FlowStep.INTRO) {
				params.put("origin_screen", String.valueOf(93));
				this.currentStep = FlowStep.SCAN;
				PageIdentifierV2 pageId = new PageIdentifierV2(
					NewUserScanBonusActivity.class,
					 NewUserScanBonusScanScreen.class, params);
				activity.goToScreenForPageIdentifierV2(pageId);
			} else if (this.currentStep == FlowStep.SCAN) {
				params.put("origin_screen", String.valueOf(94));
				populateParamsForKicksWidgetScreen(params);
				this.currentStep = FlowStep.KICKS_WIDGET;
				activity.setRootScreenForCurrentActivity(NewUserScanBonusKicksWidgetScreen.class, params);
			} else if (this.currentStep == FlowStep.KICKS_WIDGET) {
				params.put("origin_screen", String.valueOf(118));
				FlowStep nextStep = stepAfterKicksWidgetScreen();
				if (nextStep == FlowStep.REGISTER) {
					currentStep = FlowStep.REGISTER;
					params.put("origin_element", String.valueOf(111));
					// Registration is done in another activity, so the flow resumes only through
					// the AUTHENTICATOR_SUCCESS event handled in onEvent.
					this.notificationCenter.addObserver(this, "AUTHENTICATOR_SUCCESS");
					PageIdentifierV2 pageId = new PageIdentifierV2(
						 LoginRegistrationActivity.class,
	                        LoginPickerV3Screen.class, null);
					activity.goToScreenForPageIdentifierV2(pageId);
				} else if (nextStep == FlowStep.INVITE) {
					currentStep = FlowStep.INVITE;
					params.put("location_source", String.valueOf(37));
					PageIdentifierV2 pageId = new PageIdentifierV2(
							NewUserScanBonusActivity.class,
							ContactPickerScreen.class, params);
					activity.goToScreenForPageIdentifierV2(pageId);
				} else {
					finish(true);
				}
			} else if (this.currentStep == FlowStep.REGISTER) {
				params.put("origin_screen", String.valueOf(46));
				// This needs scanSimulationCompleteResponse to be non-null. A user id change
				// during registration nulls it in onEvent.
				if (!this.scanSimulationCompleteResponse.disallowInvites) {
					currentStep = FlowStep.INVITE;
					PageIdentifierV2 pageId = new PageIdentifierV2(
							NewUserScanBonusActivity.class,
							NewUserScanBonusInviteScreen.class, params);
					activity.goToScreenForPageIdentifierV2(pageId);
				} else {
					finish(true);
				}
			} else if (this.currentStep == FlowStep.INVITE) {
				finish(true);
			}
		}

	}

	/**
	 *
	 * @return enum describing the step in the flow to go to after the kicks
	 *         widget screen
	 */
	private FlowStep stepAfterKicksWidgetScreen() {
		// This depends on the response as well: it throws if the user is registered and no
		// response is held.
		if (!userAccount.isRegistered()) {
			return FlowStep.REGISTER;
		} else if (!this.scanSimulationCompleteResponse.disallowInvites) {
			return FlowStep.INVITE;
		} else {
			return FlowStep.FINISH;
		}
	}

	/**
	 *
	 * sets the use case parameter on the kicks widget screen so that
	 * it knows what copy to show
	 *
	 * @param params params for navigation
	 */
	private void populateParamsForKicksWidgetScreen(
			HashMap<String, String> params) {
		// The use_case codes are 0 for register, 1 for invite and 2 for finish, so the widget copy
		// matches the step next() will actually take.
		FlowStep nextStep = stepAfterKicksWidgetScreen();
		if (nextStep == FlowStep.REGISTER) {
			// register
			params.put("use_case", String.valueOf(0));
		} else if (nextStep == FlowStep.INVITE) {
			// invite
			params.put("use_case", String.valueOf(1));
		} else {
			// finish
			params.put("use_case", String.valueOf(2));
		}

	}

	public void makeScanSimulationRequest() {
		// A request already in flight is not duplicated; completedResponse clears the field so a
		// later retry can go through.
		if (this.scanSimulationCompleteRequest == null) {
			this.scanSimulationCompleteRequest = new SKAPI.ScanSimulationCompleteRequest();
			this.apiManager.fetch(this.scanSimulationCompleteRequest, this);
		}
	}

	/**
	 *
	 * @return number of kicks in this bonus
	 */
	public int getKickAmount() {
		if (this.scanSimulationCompleteResponse == null
				|| this.scanSimulationCompleteResponse.numKicks == null) {
			return 0;
		} else {
			return this.scanSimulationCompleteResponse.numKicks;
		}
	}

	/**
	 *
	 * @return the widget text to be showed in the kicks widget screen
	 */
	public String getKicksString() {
		return this.scanSimulationCompleteResponse == null ? null
				: this.scanSimulationCompleteResponse.kicksText;
	}

	/**
	 *
	 * @return the gift card amount to be shown in the scan screen
	 */
	public String getGiftCardAmount() {
		return this.scanSimulationCompleteResponse == null ? null
				: this.scanSimulationCompleteResponse.giftCardAmount;
	}

	/**
	 *
	 * @return the text to be shown in the invite screen
	 */
	public String getInviteText() {
		return this.scanSimulationCompleteResponse == null ? null
				: this.scanSimulationCompleteResponse.inviteText;
	}

	/**
	 *
	 * used for retrieving COMPLETE responses from the server related to the new
	 * user bonus flow
	 *
	 */
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Failure and an empty payload are treated the same: no step change, only a broadcast
		// event.
		if (response.success && response.responseData != null) {
			this.scanSimulationCompleteResponse = (SKAPI.ScanSimulationCompleteResponse) response.responseData;
			if (this.scanSimulationCompleteResponse.errorMessage == null) {
				// The response is saved only when it has no error message, so the cached copy used
				// by startFlow never carries an error.
				this.appPreferences.putString(SCAN_SIMULATION_RESPONSE,
						this.scanSimulationCompleteResponse.toString());
				// The first successful fetch moves the flow forward, normally from SCAN to
				// KICKS_WIDGET.
				next();
			} else {
				BaseActivity activity = this.appActivityManager
						.getCurrentActivity();
				alertViewFactory.showCustomAlert(
						activity,
						null,
						this.scanSimulationCompleteResponse.errorMessage,
						false,
						activity.getString(R.string.common_alert_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dismissing a server error finishes with didComplete false,
								// so no completion overlay is shown.
								finish(false);
							}
						}, null, null, null, null);
			}
		} else {
			this.notificationCenter
					.notifyEvent(SCAN_SIMULATION_REQUEST_FAILED);
		}
		// This is cleared in every branch so makeScanSimulationRequest can fetch again.
		this.scanSimulationCompleteRequest = null;
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> paramsMap) {
		if (eventName.equals("UserAccountIdChangedEvent")) {
			// if the user id changes, the stored simulation response
			// is dropped
			this.appPreferences.putString(SCAN_SIMULATION_RESPONSE, null);
			this.scanSimulationCompleteResponse = null;
		} else if (eventName.equals("AUTHENTICATOR_SUCCESS")) {
				Authenticator.AuthAction authAction = (Authenticator.AuthAction) paramsMap.get("AUTHENTICATOR_ACTION_KEY");
				// This is a one-shot observer, removed for any auth action; only a registration
				// advances the flow.
				this.notificationCenter.removeObserver(this, "AUTHENTICATOR_SUCCESS");
				if (authAction == Authenticator.AuthAction.REGISTER) {
					this.next();
				}
		}

	}
}
