/*
 * Shows the invite step of first use, whose title, subtitle and button labels come from screen
 * arguments parsed out of the config URL, with the layout's own texts kept when a label is absent.
 * init asserts that the user is logged in, which matches FirstUseController skipping this screen
 * for everyone else. The invite button dispatches the contact-picker URL and the not-now button
 * asks FirstUseController for the next screen, each logging its own event record. Back leaves the
 * activity while first use is running and otherwise pops only this screen.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.widget.SKButton;

import java.util.Map;

public class FirstUseV2InviteScreen extends AppScreen {
    private FirstUseController firstUseController;

    // The following strings are coming from the server
    // so it's up to the client that consumes this screen
    // to make sure all the required localized texts are in place.
    private String titleText;
    private String subtitleText;
    private String inviteButtonText;
    private String notNowButtonText;
    private String contactPickerSkUrl;
    
    private URLDispatcherFactory urlDispatcherFactory;
    
    @Override
    public void init(ScreenGlobals globals, Map<String, String> arguments) {
        UserAccountDataSource userAccountDataSource = globals.userAccountDataSource;
        // Pairs with gotoNextScreen, which passes over this screen class when isLoggedInCheck is
        // false.
        SKAssertion.assertTrue(userAccountDataSource.isLoggedInCheck(),
                "This screen should never be displayed to a non-registered user.");
        firstUseController = globals.firstUseController;
        urlDispatcherFactory = globals.urlDispatcherFactory;

        // We won't be fetching title, subtitle and 
        // button texts dynamically here, thus they will be all
        // pulled out of the sk url of the screen
        titleText = arguments.get("title_text");
        // A missing key leaves the field null, and createScreen then keeps the layout's default
        // text.
        subtitleText = arguments.get("subtitle_text");
        inviteButtonText = arguments.get("invite_button_text");
        notNowButtonText = arguments.get("not_now_button_text");
        // Dispatched exactly as given when invite is tapped.
        contactPickerSkUrl = arguments.get("contact_picker_sk_url");
    }
    
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.first_use_v3_invite, container, false);
        TextView titleTextView = (TextView)mainView.findViewById(R.id.title_text);
        TextView subtitleTextView = (TextView)mainView.findViewById(R.id.subtitle_text);
        SKButton inviteButton = (SKButton)mainView.findViewById(R.id.invite_button);
        SKButton skipButton = (SKButton)mainView.findViewById(R.id.skip_button);

        // overwrite the default texts with those given in the args
        if (titleText != null) {
            titleTextView.setText(titleText);
        }
        if (subtitleText != null) {
            subtitleTextView.setText(subtitleText);
        }
        if (inviteButtonText != null) {
            inviteButton.setButtonText(inviteButtonText); 
        }
        if (notNowButtonText != null) {
            SpannableString notNowText = new SpannableString(notNowButtonText);
            // The underline covers the whole label, from 0 to its length.
            notNowText.setSpan(new UnderlineSpan(), 0, notNowButtonText.length(), 0);
            skipButton.setSpannableButtonText(notNowText);
        }

        // set up click listeners and event logging
        SKAPI.ClientLogRecord inviteLogRecord = new SKAPI.ClientLogRecord();
        inviteLogRecord.action = 7;
        inviteLogRecord.element = 62;
        // Logging is attached through setupEventLog here; the click listeners below do no logging
        // themselves.
        inviteButton.setupEventLog(inviteLogRecord, eventLogger, null);
        inviteButton.setOnClickListener(inviteButtonClickListener);

        SKAPI.ClientLogRecord skipLogRecord = new SKAPI.ClientLogRecord();
        skipLogRecord.action = 7;
        skipLogRecord.element = 32;
        skipButton.setupEventLog(skipLogRecord, eventLogger, null);
        skipButton.setOnClickListener(skipButtonClickListener);

        return mainView;
    }
        
    /**
     * Reads the URL at tap time, so the value set in init is the one used.
     */
    private View.OnClickListener inviteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            urlDispatcherFactory.dispatcher().dispatchURL(contactPickerSkUrl);
        }
    };

    private View.OnClickListener skipButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // FirstUseController may open another config screen or the terms screen, or it may
            // finish first use.
            firstUseController.gotoNextScreen();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public BackPressedState onBackPressed() {
        // While first use is running back leaves the activity; afterwards it returns to the
        // previous screen.
        return (firstUseController.isInFirstUse() ? BackPressedState.PERFORM_ACTIVITY_BACK : BackPressedState.PERFORM_SCREEN_BACK);
    }
}
