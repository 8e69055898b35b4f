/*
 * Presents the first-use choice between creating an account, logging in, and, when configured,
 * skipping. init takes the controller and account data source from the screen globals, parses
 * should_show_skip_button, and stores the arguments as params; it must run before createScreen,
 * which reads showSkipButton. createScreen hides or binds the skip button and sends all three
 * views to one shared click listener. Account creation and login open LoginRegistrationActivity
 * with the matching screen and the same params. If the user is already logged in, those two
 * actions, like skip, just advance the controller.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.registration.LoginPickerScreen;
import com.melmetro.app.registration.RegistrationScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import analytics.EventData;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * First use screen that offers account creation, login, or skipping registration.
 */
public class RegistrationIntroScreen extends AppScreen {

    /**
     * Screen configuration values
     */
    public boolean showSkipButton;

    /**
     * View variables
     */
    public SKButton skipButton;
    public SKButton createAccountButton;
    public SKTextView loginText;

    /**
     * Various injected interfaces
     */
    public FirstUseControllerV2 controller;
    public UserAccountDataSource userAccountDataSource;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View creation
        View view = inflater.inflate(R.layout.first_use_v3_registration_intro, container, false);

        // get relevant views
        skipButton = (SKButton) view.findViewById(R.id.skip);
        createAccountButton = (SKButton) view.findViewById(R.id.create_account);
        loginText = (SKTextView) view.findViewById(R.id.login);

        // show or hide the skip button
        if (!showSkipButton) {
            // INVISIBLE rather than GONE keeps the button's space, so the other views stay where
            // they are.
            skipButton.setVisibility(View.INVISIBLE);
        } else {
            EventData skipButtonTap = new EventData(32, 7);
            skipButton.bindElement(skipButtonTap, getEventLogger(), null);
        }

        // showing the create account button always
        EventData createAccountTap = new EventData(42, 7);
        createAccountButton.bindElement(createAccountTap, getEventLogger(), null);

        /** Set click listeners **/
        RegistrationIntroClickListener rc1 = new RegistrationIntroClickListener(this);
        skipButton.setOnClickListener(rc1);
        createAccountButton.setOnClickListener(rc1);
        loginText.setOnClickListener(rc1);

        return view;
    }

    @Override
    public void addLogFields(EventData eventData) {
        super.addLogFields(eventData);
        String flowId = getParams().get("flow_id");
        if (!StringUtils.isEmpty(flowId)) {
            eventData.setFlowId(flowId);
        }
        // Boolean.valueOf gives true only for a case-insensitive "true" and false for null or any
        // other text; for example "yes" is logged as false.
        eventData.setShowSkip(Boolean.valueOf(getParams().get("should_show_skip_button")));
    }

    @Override
    public void init(ScreenGlobals sg, Map<String, String> args) {
        this.controller = sg.firstUseControllerV2;
        this.userAccountDataSource = sg.userAccountDataSource;
        // parsing the screen configuration values
        showSkipButton = TypeUtils.parseBoolean(args.get("should_show_skip_button"));

        // Stores the full argument map, so later getParams() calls see these values, including the
        // flow_id lookup and the params handed to the next activity.
        setParams(args);
    }

    /**
     * The logged-in state is checked at click time, so a user who is already registered is sent
     * straight on instead of into the registration activity.
     */
    public final void startAccountCreation(){
        // If the user is already logged/registered, don't attempt to log/register again.
        if (userAccountDataSource.isLoggedInCheck()){
            finishFlow();
        }
        else {
            goToActivityWithScreen(LoginRegistrationActivity.class, RegistrationScreen.class, getParams());
        }
    }

    public final void startLogin() {
        // log that the login element was pressed
        EventData loginPressed = new EventData(43, 7);
        // The login tap is logged by hand here because loginText, unlike the two buttons, gets no
        // bound event in createScreen.
        getEventLogger().logEvent(loginPressed);

        // If the user is already logged in, don't attempt to login again
        if (userAccountDataSource.isLoggedInCheck()){
            finishFlow();
        }
        // present a picker that uses choice to start the appropriate login flow
        else {
            goToActivityWithScreen(LoginRegistrationActivity.class, LoginPickerScreen.class, getParams());
        }
    }

    public final void skipRegistration() {
        finishFlow();
    }

    /**
     * Shared exit for skip and the already-logged-in cases; the controller chooses the screen that
     * follows.
     */
    public final void finishFlow() {
        this.controller.advanceToNextScreen();
    }

    @Override
    public BackPressedState onBackPressed() {
        // Back always goes to the activity, so this screen is never popped on its own.
        return BackPressedState.PERFORM_ACTIVITY_BACK;
    }

    /**
     * Holds the screen weakly, so the listener kept by the views does not keep the screen alive; a
     * click after the screen is collected is ignored.
     */
    public static class RegistrationIntroClickListener implements View.OnClickListener {

        public WeakReference<RegistrationIntroScreen> screenRef;

        public RegistrationIntroClickListener(RegistrationIntroScreen screen) {
            this.screenRef = new WeakReference<RegistrationIntroScreen>(screen);
        }

        @Override
        public void onClick(View view) {
            RegistrationIntroScreen screen = this.screenRef.get();
            if (screen == null) { return; }

            // Dispatch compares view identity with the fields set in createScreen, so a click from
            // any other view does nothing.
            if (view == screen.skipButton) {
                onSkipClicked(screen);
            } else if (view == screen.createAccountButton) {
                onCreateAccountClicked(screen);
            } else if (view == screen.loginText) {
                onLoginClicked(screen);
            }
        }

    }

    public static void onSkipClicked(RegistrationIntroScreen screen) {
        screen.skipRegistration();
    }

    public static void onCreateAccountClicked(RegistrationIntroScreen screen) {
        screen.startAccountCreation();
    }

    public static void onLoginClicked(RegistrationIntroScreen screen) {
        screen.startLogin();
    }

}
