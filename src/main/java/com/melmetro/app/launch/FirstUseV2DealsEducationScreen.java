/*
 * Shows the deals education page, and on next logs the tap and routes by whether a country is
 * already stored. With a country it goes to the walk-in education screen with an origin argument;
 * without one it goes to CountryPickerScreen, which leads to the same walk-in screen after the
 * choice is made.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FirstUseV2DealsEducationScreen extends AppScreen {
    
    private UserAccountDataSource userAccountDataSource;

    @Override
    public void init(ScreenGlobals globals, Map<String, String> arguments) {
        userAccountDataSource = globals.userAccountDataSource;
    }
    
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_use_v3_deals_education, parent, false);
        SKButton nextButton = (SKButton) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new ClickListeners(this));
        return view;
    }
    
    private void handleNextButtonTap() {
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 29;
        logRecord.action = 7;
        eventLogger.detectedEvent(logRecord);
        // A null country id sends the user to pick one first.
        if (userAccountDataSource.getCountryId() != null) {
            HashMap<String, String> screenArguments = new HashMap<String, String>();
            // Marks this screen as the origin; CountryPickerScreen passes 106 under the same key.
            screenArguments.put("origin_screen", String.valueOf(99));
            
            goToScreenInCurrentActivity(FirstUseV2WalkinEducationScreen.class, screenArguments);
        } else {
            goToScreenInCurrentActivity(CountryPickerScreen.class, null);
        }
    }

    private static class ClickListeners implements View.OnClickListener {

        /**
         * Held weakly so the button does not keep the screen alive; taps that arrive after it is
         * collected are ignored.
         */
        private WeakReference<FirstUseV2DealsEducationScreen> screenWeakReference;

        public ClickListeners(FirstUseV2DealsEducationScreen screen) {
            screenWeakReference = new WeakReference<FirstUseV2DealsEducationScreen>(screen);
        }

        @Override
        public void onClick(View v) {
            if (screenWeakReference.get() != null) {
                screenWeakReference.get().handleNextButtonTap();
            }
        }
    }
    

    @Override
    public BackPressedState onBackPressed() {
        // Back leaves the activity instead of returning to an earlier screen.
        return BackPressedState.PERFORM_ACTIVITY_BACK;
    }
}
