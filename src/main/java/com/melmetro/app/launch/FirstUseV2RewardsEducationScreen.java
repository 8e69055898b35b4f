/*
 * Shows the rewards education page, and on next either steps into the configured first-use screens
 * or waits for FirstUseController to become ready. When it is not ready, the screen shows a
 * loading dialog, subscribes to the guest-failure, fetch-failure and ready events, and calls
 * prepareForOnlineFlow. The first event that arrives unsubscribes the screen, then either shows a
 * retry alert or moves on. Retry repeats the same wait, and onDestroy drops any subscriptions
 * still left.
 */
package com.melmetro.app.launch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FirstUseV2RewardsEducationScreen extends AppScreen implements INotificationObserver {
    private FirstUseController firstUseController;
 
    private NotificationCenter notificationCenter;
    
    /**
     * Kept across retries; a new one is shown only when none is currently showing.
     */
    private ProgressDialog progressDialog;


    @Override
    public void init(ScreenGlobals globals, Map<String, String> arguments) {
        firstUseController = globals.firstUseController;
        notificationCenter = globals.notificationCenter;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes in case the screen goes away while it is still waiting.
        notificationCenter.removeObserver(this);
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_use_v3_rewards_education, parent, false);
        SKButton nextButton = (SKButton) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new ClickListeners(this));
        return view;
    }
    
    private void handleNextButtonTap() {
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 29;
        logRecord.action = 7;
        eventLogger.detectedEvent(logRecord);
        startOnlineFirstUseIfReady();
    }
   
    private void startOnlineFirstUseIfReady() {
        // isReady is set by a successful config fetch, so the screen list can be walked at once.
        if (firstUseController.isReady) {
            firstUseController.gotoNextScreen();
        }
        else {
            // Avoids stacking dialogs when next or retry is tapped while one is already showing.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.common_loading_text), true, false);
    
            }
            // Subscriptions come before prepareForOnlineFlow because fetchFirstUseConfig posts
            // ready synchronously when the config is already held.
            notificationCenter.addObserver(this, "CreateGuestRequestFailure");
            notificationCenter.addObserver(this, FirstUseController.FIRST_USE_CONTROLLER_FETCH_FAILED);
            notificationCenter.addObserver(this, FirstUseController.FIRST_USE_CONTROLLER_READY);
            firstUseController.prepareForOnlineFlow();
        }
    }

    private static class ClickListeners implements View.OnClickListener {

        private WeakReference<FirstUseV2RewardsEducationScreen> screenWeakReference;

        public ClickListeners(FirstUseV2RewardsEducationScreen screen) {
            screenWeakReference = new WeakReference<FirstUseV2RewardsEducationScreen>(screen);
        }

        @Override
        public void onClick(View v) {
            if (screenWeakReference.get() != null) {
                screenWeakReference.get().handleNextButtonTap();
            }
        }
    }
    
    @Override
    public void onNotification(String event, HashMap<String, Object> params) {
        // Unsubscribes from every event on the first one, so only one outcome is handled per wait;
        // a retry subscribes again.
        notificationCenter.removeObserver(this);
        if (event.equals("CreateGuestRequestFailure") || event.equals(FirstUseController.FIRST_USE_CONTROLLER_FETCH_FAILED)) {
            progressDialog.dismiss();
            // The message is read from the "ErrorMsg" key that FirstUseController fills when a
            // fetch fails.
            showErrorAlert((String)params.get("ErrorMsg"));
        }
        else if (event.equals(FirstUseController.FIRST_USE_CONTROLLER_READY)) {
            progressDialog.dismiss();
            firstUseController.gotoNextScreen();
        }
     }
    
    private void showErrorAlert(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.first_use_reg_retry_text);
        // The alert cannot be cancelled, so the user must pick one: yes repeats
        // startOnlineFirstUseIfReady, and no only closes it, leaving next available to tap again.
        builder.setMessage(errorMessage)
               .setCancelable(false)
               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        startOnlineFirstUseIfReady();
                   }
               })
               .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    @Override
    public BackPressedState onBackPressed() {
        // Back leaves the activity instead of returning to an earlier screen.
        return BackPressedState.PERFORM_ACTIVITY_BACK;
    }
}
