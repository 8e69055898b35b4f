/*
 * Lets the user pick one of two countries during first use, then stores the choice and starts the
 * online flow. createScreen wires the next button and both country views to one shared
 * ClickListeners, which routes each tap back to the screen by view id. The next button starts
 * disabled until a country is tapped. Tapping next logs an event, writes the country id to the
 * account data source, asks FirstUseController to prepare the online flow and moves on to the
 * walk-in education screen. init must run before any tap, since the next handler uses the fields
 * it sets.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.application.CrashlyticsWrapper;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CountryPickerScreen extends AppScreen {

    /**
     * Zero until a country is tapped; the select handlers treat zero as "no choice yet", and the
     * next handler writes this value as the country id.
     */
    private int selectedCountry;
    private UserAccountDataSource userAccountDataSource;
    private FirstUseController firstUseController;

    private SKButton nextButton;
    private View selectGermany;
    private View selectUSA;

    @Override
    public void init(ScreenGlobals globals, Map<String, String> arguments) {
        userAccountDataSource = globals.userAccountDataSource;
        firstUseController = globals.firstUseController;
    }
    
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ClickListeners listeners = new ClickListeners(this);
        View view = inflater.inflate(R.layout.first_use_v3_country_picker, parent, false);

        nextButton = (SKButton) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(listeners);
        // Stays disabled until the first country tap enables it, so next can never submit the zero
        // default.
        nextButton.setEnabled(false);

        selectGermany = view.findViewById(R.id.select_germany); 
        selectGermany.setOnClickListener(listeners);
        selectUSA = view.findViewById(R.id.select_usa);
        selectUSA.setOnClickListener(listeners);
        
        return view;
    }
    
    private void handleNextButtonTap() {
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 29;
        logRecord.action = 7;
        eventLogger.detectedEvent(logRecord);
        // Stored before prepareForOnlineFlow runs, because that method branches on the account's
        // country or region when no account exists yet.
        userAccountDataSource.setCountryId(selectedCountry);
        firstUseController.prepareForOnlineFlow();
        CrashlyticsWrapper crashlytics = CrashlyticsWrapper.getInstance();
        crashlytics.maybeStart();
        HashMap<String, String> screenArguments = new HashMap<String, String>();
        // Tells the walk-in education screen which screen sent the user; the deals education
        // screen passes 99 under the same key.
        screenArguments.put("origin_screen", String.valueOf(106));
        goToScreenInCurrentActivity(FirstUseV2WalkinEducationScreen.class, screenArguments);
    }
    
    private static class ClickListeners implements View.OnClickListener {

        /**
         * Holds the screen weakly so the views that keep this listener do not keep the screen
         * alive; taps that arrive after the screen is collected are ignored.
         */
        private WeakReference<CountryPickerScreen> screenWeakReference;

        public ClickListeners(CountryPickerScreen screen) {
            screenWeakReference = new WeakReference<CountryPickerScreen>(screen);
        }

        @Override
        public void onClick(View v) {
            if (screenWeakReference.get() != null) {
                if (v.getId() == R.id.next_button) {
                    screenWeakReference.get().handleNextButtonTap();
                } else if (v.getId() == R.id.select_germany) {
                    screenWeakReference.get().handleSelectGermany();
                } else if (v.getId() == R.id.select_usa) {
                    screenWeakReference.get().handleSelectUSA();
                }
            }
        }
    }
    
    private void handleSelectGermany() {
        // Only the first tap on either country enables and shows next; later taps just move the
        // selection. Example: tap Germany (0 becomes 58, next enabled), then USA (58 becomes 1,
        // next left as it is).
        if (selectedCountry == 0) {
            nextButton.setEnabled(true);
            nextButton.setVisibility(View.VISIBLE);
        }
        selectedCountry = 58;
        // Both selected states are set together, so exactly one of the two views is marked at a
        // time.
        selectGermany.setSelected(true);
        selectUSA.setSelected(false);
    }
    
    private void handleSelectUSA() {
        if (selectedCountry == 0) {
            nextButton.setEnabled(true);
            nextButton.setVisibility(View.VISIBLE);
        }
        selectedCountry = 1;
        selectUSA.setSelected(true);
        selectGermany.setSelected(false);
    }

    @Override
    public BackPressedState onBackPressed() {
        // Back leaves the activity instead of returning to an earlier screen.
        return BackPressedState.PERFORM_ACTIVITY_BACK;
    }
}
