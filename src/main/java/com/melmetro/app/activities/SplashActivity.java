package com.melmetro.app.activities;

import android.content.Intent;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.screens.AppScreen;

import java.util.Map;

/**
 * The SplashActivity shows no default activity view. On resume it starts
 * first use if it hasn't been completed yet in app prefs, otherwise login /
 * registration or the home activity, and then finishes itself.
 */
public class SplashActivity extends BaseActivity {
    
    private AppPreferences appPrefs;
    
    @Override
    protected boolean showDefaultActivityView() { return false; }
    
    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        
        // Only checked when another activity already sits below this one in the task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                // Launched from the launcher while this activity is not the task root:
                // finish and leave the existing task as it is.
                finish();
                return;
            }
        }
        
        // Not reached when the launcher branch finishes early, so appPrefs stays null in that
        // case.
        appPrefs = screenGlobals.appPrefs;
        
        Intent intent = getIntent();
        // The intent must be parsed before asking the launch controller for an alarm id.
        screenGlobals.appLaunchController.onNewIntent(intent);
        
        // A launch carrying an alarm id cancels that alarm, so it is not scheduled again.
        String alarmId = screenGlobals.appLaunchController.getLocalNotificationId();
        if (alarmId != null) {
            screenGlobals.alarmScheduler.cancelAlarm(alarmId);
        }
    }
    
    @Override
    protected void handleOnResume() {
        super.handleOnResume();
        
        // Check app prefs for whether or not the first use launch flows
        // have finished. If not, kick off the first use controller and
        // launch the first use activity.
        if (!appPrefs.isFirstUseCompleted()) {
            screenGlobals.firstUseController.launch();
            startActivity(new Intent(getApplicationContext(), FirstUseActivity.class));
        } else if (!screenGlobals.userAccount.accountExists()) {
            Intent intent = new Intent(getApplicationContext(), LoginRegistrationActivity.class);
            // Lets the login or registration activity tell that it was opened from the splash
            // screen.
            intent.putExtra("IS_FROM_SPLASH_ACTIVITY", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
        }
        finish();
    }
    
    @Override
    public void setRootScreenForCurrentActivity(Class<? extends AppScreen> rootScreen, Map<String, String> context) {}

    @Override
    public AppScreen getTopScreen() {
        return null;
    }

    @Override
    protected boolean goToScreenInCurrentActivity(PageIdentifierV2 node) {
        return false;
    }
}
