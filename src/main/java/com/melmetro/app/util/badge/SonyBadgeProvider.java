package com.melmetro.app.util.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melmetro.app.util.BroadcastHelper;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.util.Arrays;
import java.util.List;

/**
 * Badges the app icon through the Sony launcher's UPDATE_BADGE broadcast when the home package is
 * one of the Sony launchers.
 */
class SonyBadgeProvider implements IBadgeProvider {

    public static final List<String> LAUNCHER_PACKAGES = Arrays.asList("com.sonyericsson.home",
            "com.sonymobile.home");

    public static final String ACTION_UPDATE_BADGE = "com.sonyericsson.home.action.UPDATE_BADGE";
    public static final String EXTRA_ACTIVITY_NAME = "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME";
    public static final String EXTRA_SHOW_MESSAGE = "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE";
    public static final String EXTRA_MESSAGE = "com.sonyericsson.home.intent.extra.badge.MESSAGE";
    public static final String EXTRA_PACKAGE_NAME = "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME";

    public final Context context;
    public final String homePackage;
    public final ComponentName launcherComponent;

    public SonyBadgeProvider(Context context, ComponentName launcherComponent, String homePackage) {
        this.context = context;
        this.launcherComponent = launcherComponent;
        this.homePackage = homePackage;
    }

    @Override
    public boolean isSupported() {
        return LAUNCHER_PACKAGES.contains(homePackage);
    }

    @Override
    public void setBadgeCount(int badgeNumber) {
        Intent intent = new Intent(ACTION_UPDATE_BADGE);
        intent.putExtra(EXTRA_PACKAGE_NAME, launcherComponent.getPackageName());
        intent.putExtra(EXTRA_ACTIVITY_NAME, launcherComponent.getClassName());
        // A count of zero hides the badge.
        intent.putExtra(EXTRA_MESSAGE, String.valueOf(badgeNumber));
        intent.putExtra(EXTRA_SHOW_MESSAGE, badgeNumber > 0);
        if (BroadcastHelper.hasBroadcastReceiver(context, intent)) {
            context.sendBroadcast(intent);
        } else {
            LoggerManager.getInstance().getHelper().l(Area.CRASHLYTICS.getValue(), "Tried to set badge on this Sony launcher but failed. Please investigate.");
        }
    }
}
