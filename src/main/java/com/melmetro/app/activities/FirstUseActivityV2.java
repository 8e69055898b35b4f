package com.melmetro.app.activities;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.launch.FirstUseDefaultScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.util.HashMap;

import app.walkin.WalkinSimulationScreen;
import app.webview.WalkInScreen;

/**
 * Hosts the first use screens and opens the home screen once they are finished.
 */
public class FirstUseActivityV2 extends MultiScreenActivity implements INotificationObserver {

    /**
     * This flow is expected never to need a default screen, so reaching here is logged as a crash
     * before falling back to a default screen.
     */
    @Override
    public Class<? extends AppScreen> getDefaultScreenClass() {

        // Log crash - the new version of the first use screens should never be called when a default initial screen must be found
        LoggerManager.getInstance().getHelper().logException(Area.CRASHLYTICS.getValue(), new IllegalStateException("New first use controller should not reach here."), "Template first use flow reached getDefaultInitialScreen");
        return FirstUseDefaultScreen.class;
    }

    @Override
    public void handleOnCreate() {
        super.handleOnCreate();

        // We need this to keep track of whether the first use flow has been exited
        screenGlobals.notificationCenter.addObserver(this, "firstUseScreensFinished", false);
    }

    @Override
    public void handleOnDestroy() {
        super.handleOnDestroy();
        // Removing the observer twice is expected to be harmless, since onNotification may already
        // have removed it.
        screenGlobals.notificationCenter.removeObserver(this);
        // The controller is told first use closed however the activity ends, including a back
        // press.
        screenGlobals.firstUseControllerV2.onFirstUseClosed();
    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> params) {
        if (notificationName.equals("firstUseScreensFinished")) {
            // Unsubscribe before starting home so a repeated notification cannot open home again.
            screenGlobals.notificationCenter.removeObserver(this);
            Intent intent = new Intent(this, HomeActivity.class);
            // Clear top so an existing home activity is reused, with the activities above it
            // removed from the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ContextCompat.startActivity(this, intent, null);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // If the top screen is one of these screens and there is a previous screen, return to it
        if (appScreens.size() > 1 && (getTopScreen().getClass().equals(WalkinSimulationScreen.class)
                || getTopScreen().getClass().equals(WalkInScreen.class))) {
            navigateTo(appScreens.get(appScreens.size() - 2).getScreenLink());
        } else {
            AppScreen topScreen = getTopScreen();

            // A screen reporting DONT_GO_BACK keeps the activity open; any other state finishes
            // it.
            if (topScreen.onBackPressed() != AppScreen.BackPressedState.DONT_GO_BACK) {
                finish();
            }
        }
    }
}
