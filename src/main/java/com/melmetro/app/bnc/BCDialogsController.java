/*
 * Shows the registration or phone-verification prompt and the error alerts that gate Buy and
 * Collect, and ties each dialog's dismissal to popping the owning screen. The controller holds the
 * screen through a weak reference, and its two static listener classes hold the controller the
 * same way, so a listener does nothing once its target is gone. Tapping the prompt button
 * dismisses the prompt, then starts login and registration for unregistered users or phone
 * verification for registered but unverified ones.
 */
package com.melmetro.app.bnc;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.registration.LoginPickerV3Screen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.BuyAndCollectCustomDialog;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/*
 * This object controls all of the alert views/toasts/dialogs that get put up for Buy and Collect,
 * makes sure that the parent screen does not get dismissed until the user interacts with the dialog
 */
public class BCDialogsController {

	/**
	 * Weak so this controller does not keep the screen alive; every use checks for null first.
	 */
	private WeakReference<AppScreen> screenRef;
    private BuyAndCollectCustomDialog registrationOrVerificationToast;
    /**
     * Set by handlingRegistrationOrVerification together with the prompt dialog;
     * launchRegistrationOrVerification returns early while it is still null.
     */
    private SKButton registrationOrVerificationButton;
    
    private UserAccount userAccount;
	private AlertViewFactory alertViewFactory;
	
	private PhoneVerificationController phoneVerificationController;
	
    private DialogDismissListener dialogDismissListener;
    private RegistrationOrVerificationClickListener registrationOrVerificationClickListener;
	
	public BCDialogsController(AppScreen screen, UserAccount userAccount, AlertViewFactory alertViewFactory, PhoneVerificationController phoneVerificationControlller) {
		screenRef = new WeakReference<AppScreen>(screen);
		this.userAccount = userAccount;
		this.alertViewFactory = alertViewFactory;
		this.phoneVerificationController = phoneVerificationControlller;
		
		// Created once and shared by every dialog this controller shows.
		dialogDismissListener = new DialogDismissListener(this);
		registrationOrVerificationClickListener = new RegistrationOrVerificationClickListener(this);
	}
	
	/*
	 * Construct and show registration or verification prompt if necessary
	 */
    public boolean handlingRegistrationOrVerification() {
    	// Returns true only when a prompt was shown; false means the screen is gone or the user is
    	// both registered and verified, so the caller can go ahead.
    	if (screenRef.get() == null)
    		return false;
    	
    	LayoutInflater inflater = LayoutInflater.from(screenRef.get().getContext());
    	
    	if (userAccount.isRegistered() && userAccount.isPhoneVerified())
    		// registered and verified, no modal necessary
    		return false;
    	
    	// Registered but unverified users get the verification layout; anyone unregistered gets
    	// the registration layout, whatever their verification state.
    	int promptLayoutResId = userAccount.isRegistered() ? R.layout.buy_and_collect_verification_prompt : R.layout.buy_and_collect_registration_prompt;
    	
    	RelativeLayout registrationOrVerificationPrompt = (RelativeLayout) inflater.inflate(promptLayoutResId, null);
    	registrationOrVerificationButton = ((SKButton) registrationOrVerificationPrompt.findViewById(R.id.next_button));
    	registrationOrVerificationButton.setOnClickListener(registrationOrVerificationClickListener);
    	
    	// The dialog receives dialogDismissListener, whose callbacks dismiss the dialog and pop
    	// the screen.
    	registrationOrVerificationToast = new BuyAndCollectCustomDialog(screenRef.get().getContext(), registrationOrVerificationPrompt, dialogDismissListener);
    	registrationOrVerificationToast.show();
    	
    	return true;
    }
    
    /**
     * The OK label is passed with dialogDismissListener, whose click dismisses the alert and pops
     * the screen; nothing is shown if the screen is gone.
     */
    public void showAlertWithDialogDismissClickListener(String message) {
    	if (screenRef.get() != null)
    		alertViewFactory.showCustomAlert(screenRef.get().getString(R.string.common_alert_oops), message,
    				false, screenRef.get().getString(R.string.common_alert_ok), dialogDismissListener, null,
    				null, null, null);
    }
    
    private void launchRegistrationOrVerification() {
    	AppScreen appScreen = screenRef.get();
    	if (appScreen == null || registrationOrVerificationButton == null)
    		return;
    	
    	registrationOrVerificationToast.dismiss();
    	
		if (!userAccount.isRegistered()) {
            Map<String, String> originParams = new HashMap<String, String>();
            // The registration flow receives the origin screen code as a string and a flag named
            // LaunchPhoneVerificationPostRegistration set to true.
            originParams.put("origin_screen", Integer.toString(30));
            originParams.put("LaunchPhoneVerificationPostRegistration", String.valueOf(true));
            appScreen.goToActivityWithScreen(LoginRegistrationActivity.class, LoginPickerV3Screen.class, originParams);
        } else if (!userAccount.isPhoneVerified()) {
            phoneVerificationController.launchVerifyPhoneFlow(null);
        }      
    }
    
    /**
     * The dialog is dismissed even when the screen has already been collected; popping happens
     * only if it still exists.
     */
    private void dismissDialogAndPopScreen(DialogInterface dialog) {
    	dialog.dismiss();
    	AppScreen appScreen = screenRef.get();
    	if (appScreen != null)
    		appScreen.popScreen();
    }
	
	/**
	 * Handles a button click and a cancel the same way, so cancelling a dialog, for example with
	 * back, also pops the screen.
	 */
	private static class DialogDismissListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		
		private WeakReference<BCDialogsController> bcDialogsControllerRef;
		
		public DialogDismissListener(BCDialogsController bcDialogsController) {
			this.bcDialogsControllerRef = new WeakReference<BCDialogsController>(bcDialogsController);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (bcDialogsControllerRef.get() != null)
				bcDialogsControllerRef.get().dismissDialogAndPopScreen(dialog);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (bcDialogsControllerRef.get() != null)
				bcDialogsControllerRef.get().dismissDialogAndPopScreen(dialog);
		}
		
	}
	
	private static class RegistrationOrVerificationClickListener implements View.OnClickListener {
		
		private WeakReference<BCDialogsController> bcDialogsControllerRef;
		
		public RegistrationOrVerificationClickListener(BCDialogsController bcDialogsController) {
			this.bcDialogsControllerRef = new WeakReference<BCDialogsController>(bcDialogsController);
		}

		@Override
		public void onClick(View v) {
			if (bcDialogsControllerRef.get() != null)
				bcDialogsControllerRef.get().launchRegistrationOrVerification();
		}
		
	}
}
