/*
 * Shows a rewards education step whose next button continues the first-use flow, either by
 * advancing the controller or, when a button_url argument was given, by routing that URL. If the
 * controller has not loaded its screens, continueFlow shows a loading dialog, subscribes to three
 * notifications, and asks the controller to prepare first use. onNotification then unsubscribes,
 * dismisses the dialog, and either continues or shows a retry dialog that calls continueFlow
 * again. The loading dialog and the subscription are state shared across these calls, and
 * onDestroy removes the observer so that no subscription outlives the screen.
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
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.widget.SKButton;

import analytics.EventData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RewardsEducationScreen extends AppScreen implements INotificationObserver {

    public FirstUseControllerV2 controller;
    public ProgressDialog loadingDialog;
    public String buttonUrl;
    public NotificationCenter notificationCenter;

    /**
     * Holds the screen weakly; a tap after the screen is gone does nothing.
     */
    public static class RewardsEducationClickListener implements View.OnClickListener {
        public WeakReference<RewardsEducationScreen> screenRef;

        public RewardsEducationClickListener(RewardsEducationScreen screen) {
            screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View view) {
            RewardsEducationScreen screen = screenRef.get();
            if (screen != null) {
                handleNextClick(screen);
            }
        }
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_use_v3_rewards_education, container, false);
        SKButton nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new RewardsEducationClickListener(this));
        return view;
    }

    @Override
    public void addLogFields(EventData eventData) {
        super.addLogFields(eventData);
        String flowId = getParams().get("flow_id");
        if (!StringUtils.isEmpty(flowId)) {
            eventData.setFlowId(flowId);
        }
    }

    @Override
    public void onNotification(String name, HashMap<String, Object> userInfo) {
        // Removes this screen as an observer before acting; a retry adds it back through
        // continueFlow.
        notificationCenter.removeObserver(this);

        if (name.equals("CreateGuestRequestFailure")
                || name.equals("firstUseControllerFetchFailed")) {
            // The error text comes from the ErrorMsg entry of the notification's user info.
            String errorMsg = (String) userInfo.get("ErrorMsg");
            loadingDialog.dismiss();
            // If the fetch failed, show an error dialog that offers a retry
            showErrorDialog(errorMsg);
        } else if (name.equals("firstUseControllerReady")) {
            loadingDialog.dismiss();
            // Same choice as the loaded branch of continueFlow: advance when no button URL was
            // set, otherwise route the URL.
            if (buttonUrl == null) {
                controller.advanceToNextScreen();
            } else {
                screenGlobals.urlHandler.createRouter().handleUrl(buttonUrl);
            }
        }
    }

    @Override
    public void init(ScreenGlobals sg, Map<String, String> args) {
        this.controller = sg.firstUseControllerV2;
        this.notificationCenter = sg.notificationCenter;
        String buttonUrlStr = args.get("button_url");
        // buttonUrl stays null when the argument is absent, which chooses advancing the controller
        // over URL routing.
        this.buttonUrl = buttonUrlStr;
    }

    @Override
    public void onDestroy() {
        notificationCenter.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public BackPressedState onBackPressed() {
        return BackPressedState.PERFORM_ACTIVITY_BACK;
    }

    public final void logAndContinue() {
        // The event is logged once per tap, before any navigation; a retry after a failed fetch
        // calls continueFlow directly and logs nothing.
        EventData eventData = new EventData(29, 7);
        getEventLogger().logEvent(eventData);
        continueFlow();
    }

    public final void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.first_use_reg_retry_text);
        // The dialog cannot be cancelled, so the user must pick yes, which retries through
        // continueFlow, or no, which only closes the dialog and leaves the screen as it is.
        builder.setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, this::onRetryClicked)
                .setNegativeButton(android.R.string.no, RewardsEducationScreen::onDismissDialog);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public final void continueFlow() {
        // Whether the controller's screens are loaded decides between navigating now and fetching
        // first.
        if (controller.screensLoaded) {
            if(buttonUrl == null) {
                // Go to the next screen
                controller.advanceToNextScreen();
            } else {
                screenGlobals.urlHandler.createRouter().handleUrl(buttonUrl);
            }
        } else {
            // The first use screens are not loaded yet, so
            // show a loading dialog and fetch them
            if(loadingDialog == null || !loadingDialog.isShowing()) {
                // A dialog that is already showing is reused, so repeated retries do not stack
                // dialogs; it is indeterminate and the user cannot cancel it.
                loadingDialog = ProgressDialog.show(getContext(), "", getString(R.string.common_loading_text), true, false);
            }

            // listen for either a success or failure
            notificationCenter.addObserver(this, "CreateGuestRequestFailure", false);
            notificationCenter.addObserver(this, "firstUseControllerFetchFailed", false);
            notificationCenter.addObserver(this, "firstUseControllerReady", false);

            // The observers are registered before this call, so a reply sent during the
            // preparation can still reach the screen.
            controller.prepareFirstUse();
        }
    }

    private void onRetryClicked(DialogInterface dialog, int which) {
        dialog.cancel();

        continueFlow();
    }

    /**
     * The no button only closes the dialog, so the flow stays on this screen with nothing pending.
     */
    private static void onDismissDialog(DialogInterface dialog, int which) {

        dialog.cancel();
    }

    public static void handleNextClick(RewardsEducationScreen screen) {
        screen.logAndContinue();
    }

}
