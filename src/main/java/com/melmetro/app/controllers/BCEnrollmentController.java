/*
 * Runs a user through enrolling in, or leaving, buy-and-collect loyalty programs. enrollUser and
 * directEnroll first check the account. An unregistered or unverified user gets a prompt dialog
 * whose button leads to registration or phone verification; a ready user gets a program selection
 * dialog. Tapping VISA opens a web view whose close link comes back through handleLink; tapping
 * MasterCard navigates to a native enrollment screen. The caller keeps the Integer datastate each
 * call returns and passes it back, so a repeated call leaves the current prompt alone.
 * loyaltyProgramBeingEnrolled, enrollmentSuccessful and directEnroll hold the state between these
 * steps, and markEnrollmentFinished resets them. Unenrollment is a single API request whose result
 * is broadcast through NotificationCenter.
 */
package com.melmetro.app.controllers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.registration.RegisterScreen;
import com.melmetro.app.activity.PageIdentifier;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.IAppActivity;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.bnc.BCNativeEnrollmentScreen;
import com.melmetro.app.bnc.BCPostEnrollmentScreen;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.overlays.PopupToOverlayConverter;
import com.melmetro.app.url.IURLDispatcherCallback;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.webview.WebViewScreen;
import com.melmetro.app.widget.BuyAndCollectCustomDialog;
import com.melmetro.app.widget.BuyAndCollectLoyaltyProgramDialogController;
import com.melmetro.app.widget.IBuyAndCollectLoyaltyProgramDialogCallback;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.Popup;

public class BCEnrollmentController implements IAPICallback, IURLDispatcherCallback, IBuyAndCollectLoyaltyProgramDialogCallback {

	/**
	 * The two unenroll events are posted from completedResponse.
	 */
	public static final String BUY_AND_COLLECT_UNENROLL_FAILED = "BuyAndCollectUnenrollFailed";
	public static final String BUY_AND_COLLECT_UNENROLL_COMPLETE = "BuyAndCollectUnenrollComplete";
	public static final String BUY_AND_COLLECT_ENROLL_COMPLETE = "BuyAndCollectEnrollComplete";
	public static final String BUY_AND_COLLECT_ENROLL_VIEWED = "BuyAndCollectEnrollViewed";
	/**
	 * Datastate values returned to the caller. Registration and verification prompts return 1 and
	 * 2, handleEnroll returns 3, and an incoming 4 is passed straight back.
	 */
	public static final Integer BUY_AND_COLLECT_REGISTRATION_PROMPTED = 1;
	public static final Integer BUY_AND_COLLECT_VERIFICATION_PROMPTED = 2;
	public static final Integer BUY_AND_COLLECT_LINK_ATTEMPTED = 3;
	public static final Integer BUY_AND_COLLECT_LINK_LAUNCHED = 4;
	AppActivityManager appActivityManager;
	APIManager apiManager;
	ButtonDrawableFactory buttonFactory;
	NotificationCenter notifCenter;
	SKLogger logger;
	UserAccount userAcct;
	AlertViewFactory alertFactory;
	BCListDataSource dataSource;
	ClientFlagsManager clientFlagsMgr;
	PhoneVerificationController phoneVerificationController;

	
	/**
	 * Program selection dialog, created by handleEnroll and dismissed from buttonTapped or
	 * destroy.
	 */
	BuyAndCollectLoyaltyProgramDialogController lpd;
	/**
	 * Most recent registration or verification prompt from showDialog; each new prompt replaces
	 * it.
	 */
	BuyAndCollectCustomDialog d;
	/**
	 * Program id in progress: 8 for VISA and 10 for MasterCard, per the launch methods. handleLink
	 * reads it, and the success screen uses it to pick its image.
	 */
	Integer loyaltyProgramBeingEnrolled = null;
	/**
	 * Set only by handleLink when the web view closes with status 1; checkAndShowSuccessScreen
	 * acts only while it is true.
	 */
	boolean enrollmentSuccessful = false;
	boolean directEnroll = false;
	SKButton registerButton;
	SKButton verifyButton;
	
	/**
	 * Non-null while an unenroll request is in flight; unenrollUser uses it to refuse a second
	 * request.
	 */
	SKAPI.BuyAndCollectUnenrollRequest unenrollReq;
	
	private UserEventLogger userEventLogger;
	private String mode;	
	
	public BCEnrollmentController(AppActivityManager appActivityManager, 
			APIManager apiManager, 
			ButtonDrawableFactory buttonFactory,
			NotificationCenter notifCenter,
			UserAccount userAcct,
			AlertViewFactory alertFactory,
			SKLogger logger,
			BCListDataSource dataSource,
			ClientFlagsManager clientFlagsMgr,
			PhoneVerificationController phoneVerificationController) {
		super();
		this.appActivityManager = appActivityManager;
		this.apiManager = apiManager;
		this.buttonFactory = buttonFactory;
		this.notifCenter = notifCenter;
		this.userAcct = userAcct;
		this.logger = logger;
		this.alertFactory = alertFactory;
		this.dataSource = dataSource;
		this.clientFlagsMgr = clientFlagsMgr;
		this.phoneVerificationController = phoneVerificationController;
	}
	
	/**
	 * Must be called before the selection dialog is shown, because handleEnroll calls
	 * userEventLogger directly; mode is forwarded to both the dialog and the MasterCard screen.
	 */
	public void setParameters(UserEventLogger userEventLogger, String mode) {
		this.userEventLogger = userEventLogger;
		this.mode = mode;
	}

	/**
	 * Dismisses any open dialogs and cancels a pending unenroll so no callback arrives after
	 * teardown.
	 */
	public void destroy() {
		if(d!=null)d.dismiss();
		if(lpd!=null)lpd.destroy();
		if(this.unenrollReq!=null) apiManager.cancel(unenrollReq, this);
	}
	
	public void enrollUser() {
		// A null datastate starts from the beginning; the returned datastate is discarded.
		enrollUser(null);
	}
	
	/**
	 * Continues the enroll process directly from the given datastate, skipping the loyalty program selection
	 * @param datastate
	 */
	public Integer directEnroll(Integer datastate) {
		// Setting the flag first makes handleEnroll skip the selection dialog. A null datastate
		// still clears it there, so directEnroll(null) behaves like enrollUser().
		directEnroll = true;
		return enrollUser(datastate);
	}
	
	/**
	 * Beginning point to the enroll process. Do some registration, phone verification checks, then link to post enrollment
	 * @param datastate null on the first call; otherwise the datastate returned by a previous call
	 * @return The datastate of the screen we are currently on
	 */
	private Integer enrollUser(Integer datastate){
	    // An unverified but registered user also takes the prompt path, where registration is
	    // checked first.
	    if (!userAcct.isRegistered() || !userAcct.isPhoneVerified())
	    {
	    	return handleRegistrationOrVerification(datastate);
	    }else{
		    // user needs neither registration nor phone verification .. good to go
	    	return handleEnroll(datastate);
	    }
	}

	/**
	 * Scans the program list for id 8. It only proceeds when that row has an enrollWebview and the
	 * current activity is an AppScreenActivity. loyaltyProgramBeingEnrolled is set as soon as the
	 * row matches, before those checks.
	 */
	private void launchVisa() {
		SKAPI.BuyAndCollectProgramsListResponse data = dataSource.getListData();
		Activity ctx = appActivityManager.getCurrentActivity();
		if (data != null && data.rows != null) {
			for (SKAPI.BuyAndCollectListRow row : data.rows) {
				if (row.loyaltyProgramId == 8) { // VISA
					loyaltyProgramBeingEnrolled = 8;
					SKAPI.ModalWebviewActionData webviewActionData = row.enrollWebview;
					if(webviewActionData != null && ctx instanceof AppScreenActivity){
						Popup entryToast = webviewActionData.entryToast;
						HashMap<String, String> webVieWSkParams = WebViewScreen.skParams(webviewActionData.webviewActionData, false, 12, null);
						if(entryToast!=null){
							OverlaySpec overlaySpec = PopupToOverlayConverter.convert(entryToast);
							
							if (overlaySpec != null) {
								// The optional entry toast shows over the web view screen for 3000
								// ms on a fully transparent ARGB background.
								overlaySpec.autoDismissDuration = 3000L;
								overlaySpec.targetSkurl = (new PageIdentifier("*", WebViewScreen.class, webVieWSkParams)).skUrl();
								overlaySpec.backgroundColor = "#00000000";
								
								((AppScreenActivity)ctx).addOverlay(overlaySpec);
							}
						}
						
						((AppScreenActivity)ctx).screenGlobals.dispatcherCallback = this;
						((AppScreenActivity)ctx).goToScreen(WebViewScreen.class, webVieWSkParams);
					}
				}
			}
		}
	}
	
	/**
	 * Sets program 10 and navigates to the native enrollment screen from the current activity's
	 * class; no link callback is registered on this path.
	 */
	private void launchMasterCard(){
		SKAPI.BuyAndCollectProgramsListResponse data = dataSource.getListData();
		BaseActivity ctx = appActivityManager.getCurrentActivity();
		if (data != null && data.rows != null) {
			for (SKAPI.BuyAndCollectListRow row : data.rows) {
				if (row.loyaltyProgramId == 10) { // MASTER CARD
					loyaltyProgramBeingEnrolled = 10;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("mode", mode);
					ctx.navigateTo(new ScreenLink(ctx.getClass(), BCNativeEnrollmentScreen.class, params));
				}
			}
		}
	}

	/**
	 * In the normal flow it shows the selection dialog and returns null. In direct mode it returns
	 * a datastate instead: 3 or 4 come back unchanged, and anything else becomes 3. For example,
	 * directEnroll(2) for a verified user returns 3.
	 */
	private Integer handleEnroll(Integer datastate) {
		Activity ctx = appActivityManager.getCurrentActivity();
		// A null datastate means a fresh start, so the selection dialog is always shown then.
		if(datastate==null)directEnroll=false;
		if(!directEnroll){
			// Loyalty program selection
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mode", mode);
			userEventLogger.addScreenParams(params);
			
			lpd = new BuyAndCollectLoyaltyProgramDialogController(
					ctx, 
					clientFlagsMgr, 
					dataSource.canEnrollVisa(),
					dataSource.canEnrollMasterCard(),
					this,
					userEventLogger);
			lpd.showDialog();
		}else{
			if(datastate!=null && (datastate==BUY_AND_COLLECT_LINK_ATTEMPTED || datastate==BUY_AND_COLLECT_LINK_LAUNCHED)){
				return datastate; // Passing the datastate on through
			}else{
				return BUY_AND_COLLECT_LINK_ATTEMPTED;
			}
		}
		
		return null;
	}
	
	/**
	 * Only one prompt is considered, with registration ahead of verification. For an unregistered
	 * user, a first call with null shows the registration prompt and returns 1, and a call with 1
	 * returns 1 without opening a second dialog. It returns null when neither check fails.
	 */
	private Integer handleRegistrationOrVerification(Integer datastate){
		if (!userAcct.isRegistered()){
			// Invite user to register
			if(datastate != null && datastate == BUY_AND_COLLECT_REGISTRATION_PROMPTED){
				return datastate; // don't do anything, we just want to leave the dialog on screen
			}else{
				registerButton = showDialog(R.layout.buy_and_collect_registration_prompt);
				return BUY_AND_COLLECT_REGISTRATION_PROMPTED; 
			}
		}
		else if (!userAcct.isPhoneVerified()) 
		{
			if(datastate != null && datastate == BUY_AND_COLLECT_VERIFICATION_PROMPTED){
				return datastate;// don't do anything, we just want to leave the dialog on screen
			}else{
				// Invite user to verify their phone number
				verifyButton = showDialog(R.layout.buy_and_collect_verification_prompt);
				return BUY_AND_COLLECT_VERIFICATION_PROMPTED;
			}
		}
		return null;
	}
	
	
	/**
	 * The layout root must be a RelativeLayout containing an SKButton with id next_button. The
	 * button is returned so clickListener can tell which prompt was tapped.
	 */
	private SKButton showDialog(int viewId){
		Activity ctx = appActivityManager.getCurrentActivity();
		RelativeLayout dialogView = (RelativeLayout)LayoutInflater.from(ctx).inflate(viewId, null);
		SKButton button = (SKButton)dialogView.findViewById(R.id.next_button);
		button.setOnClickListener(clickListener);
		d = new BuyAndCollectCustomDialog(ctx, dialogView);
		d.show();
		return button;
	}
	
	/**
	 * Matches the tapped view by identity against the two stored prompt buttons. A click on a
	 * button from an older, replaced prompt does nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v==registerButton){
				d.dismiss();
				Map<String,String> originParams = new HashMap<String,String>();
			    originParams.put("origin_screen", Integer.toString(30));
			    // Asks the registration screen to continue into phone verification once
			    // registration is done.
			    originParams.put("LaunchPhoneVerificationPostRegistration", String.valueOf(true));
				appActivityManager.getCurrentActivity().navigateTo(new ScreenLink(LoginRegistrationActivity.class, RegisterScreen.class, originParams));
			}else if(v==verifyButton){
				d.dismiss();
				phoneVerificationController.launchVerifyPhoneFlow(null);
			}
		}
	};

	/**
	 * Does nothing unless handleLink marked success. It then sets the post-enrollment screen as
	 * root, with the help URL, the card count (0 when enrolledCards is null) and the matching
	 * program's success image. Finally it clears the enrollment state.
	 */
	public void checkAndShowSuccessScreen() {
		BaseActivity ctx = appActivityManager.getCurrentActivity();
		if(enrollmentSuccessful){
			HashMap<String, String> params = new HashMap<String, String>();
			SKAPI.BuyAndCollectProgramsListResponse data = dataSource.getListData();
			if (data != null) {
				params.put("debit_card_url", data.debitCardHelpWebview.url);
				if (data.enrolledCards != null) {
					params.put("num_previous_cards", String.valueOf(data.enrolledCards.size()));
				} else {
					params.put("num_previous_cards", String.valueOf(0));
				}
				String successImageUrl = null;
				if (data.rows != null) {
					for (SKAPI.BuyAndCollectListRow row : data.rows) {
						if (row.loyaltyProgramId == loyaltyProgramBeingEnrolled) {
							successImageUrl = row.successImageUrl; 
							break;
						}
					}
				}
				params.put("success_image_url", successImageUrl);
			}
			params.put("loyalty_program_id", TypeUtils.toString(loyaltyProgramBeingEnrolled));
			ctx.setRootScreenForCurrentActivity(BCPostEnrollmentScreen.class, params);
			markEnrollmentFinished();
		}
	}

	public void markEnrollmentFinished() {
		loyaltyProgramBeingEnrolled = null;
		enrollmentSuccessful = false;
		directEnroll = false;
	}

	public void setProgramBeingEnrolled(Integer loyaltyProgramId) {
		this.loyaltyProgramBeingEnrolled = loyaltyProgramId;
	}
	
	/**
	 * Ignored while an earlier unenroll is pending.
	 */
	public void unenrollUser(){
		if(this.unenrollReq == null){
			unenrollReq = new SKAPI.BuyAndCollectUnenrollRequest();
			apiManager.fetch(unenrollReq, this);
		}
	}
	
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Only the unenroll request is handled. Status 0 is success: the complete event is posted
		// before the account's enrollment flag and program ids are cleared. A failed response also
		// shows an error alert. Clearing the field afterwards allows a new unenroll.
		if(request == this.unenrollReq){
			if(response.success && response.responseData != null){
				SKAPI.BuyAndCollectUnenrollResponse data = (SKAPI.BuyAndCollectUnenrollResponse)response.responseData;
				if(data.status.intValue() == 0){
					notifCenter.notifyEvent(BUY_AND_COLLECT_UNENROLL_COMPLETE);
					this.userAcct.setBuyAndCollectEnrolled(false);
					userAcct.setEnrolledLoyaltyProgramIds(null);
					this.userAcct.applyChanges();
				}else{
					notifCenter.notifyEvent(BUY_AND_COLLECT_UNENROLL_FAILED);
				}
			}else{
				notifCenter.notifyEvent(BUY_AND_COLLECT_UNENROLL_FAILED);					
				alertFactory.showResponseErrorAlert(response);
			}
			this.unenrollReq = null;
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		
	}

	// Callback from Buy and collect webview
	@Override
	public boolean handleLink(String host, List<String> parts, Map<String, String> params) {
		if ("close".equals(host)) {
			String closeStatus = params.get("close_status");
			if (closeStatus != null && new Integer(closeStatus).equals(1)) {
				if (loyaltyProgramBeingEnrolled != null) {
					enrollmentSuccessful = true;
					userAcct.setBuyAndCollectEnrolled(true);
					userAcct.addLoyaltyProgramId(loyaltyProgramBeingEnrolled);
					userAcct.applyChanges(); 
					
					checkAndShowSuccessScreen();
				}
			}
		}
		return false;
	}

	@Override
	public void dialogCanceled() {
		
	}

	@Override
	public void buttonTapped(int buttonTapped) {
		// 1 is VISA, 2 MasterCard and 3 declines; each dismisses the selection dialog first.
		if(buttonTapped==1){ // VISA
			if(lpd != null) lpd.dismissDialog();
			launchVisa();
		}else if(buttonTapped==2){ // MASTER CARD
			lpd.dismissDialog();
			launchMasterCard();
		}else if(buttonTapped==3){ // no thanks
			lpd.dismissDialog();
		}
	}
}
