/*
 * Sets the app icon badge through two launcher broadcasts when the default home package equals
 * LAUNCHER_PACKAGE. Both intents carry the same count. One names the launch component as a short
 * string, and the other names only its package. The two are sent together, and only when at least
 * one of them has a registered receiver. Otherwise a message is logged to the CRASHLYTICS area and
 * nothing is sent.
 */
package com.melmetro.app.util.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melmetro.app.util.BroadcastHelper;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

class HTCBadgeProvider implements IBadgeProvider {

    public static final String ACTION_UPDATE_SHORTCUT = "com.htc.launcher.action.UPDATE_SHORTCUT";
    public static final String PACKAGE_NAME_KEY = "packagename";
    public static final String COUNT_KEY = "count";

    public static final String ACTION_SET_NOTIFICATION = "com.htc.launcher.action.SET_NOTIFICATION";
    public static final String EXTRA_COMPONENT = "com.htc.launcher.extra.COMPONENT";
    public static final String EXTRA_COUNT = "com.htc.launcher.extra.COUNT";

    public static final String LAUNCHER_PACKAGE = "com.htc.launcher";

    public Context context;
    public String homePackage;
    public ComponentName launcherComponent;

    public HTCBadgeProvider(Context context, ComponentName launcherComponent, String homePackage) {
        this.context = context;
        this.launcherComponent = launcherComponent;
        this.homePackage = homePackage;
    }

    @Override
    public boolean isSupported() {
        // homePackage is non-null here because the factory only builds this provider after
        // loadLauncherInfo has set it; the match is exact and case-sensitive.
        return homePackage.equals(LAUNCHER_PACKAGE);
    }

    @Override
    public void setBadgeCount(int badgeNumber) {
        Intent intent1 = new Intent(ACTION_SET_NOTIFICATION);
        // The notification action takes the component as a short string, e.g.
        // "com.melmetro.app/.SomeActivity".
        intent1.putExtra(EXTRA_COMPONENT, launcherComponent.flattenToShortString());
        intent1.putExtra(EXTRA_COUNT, badgeNumber);

        Intent intent2 = new Intent(ACTION_UPDATE_SHORTCUT);
        intent2.putExtra(PACKAGE_NAME_KEY, launcherComponent.getPackageName());
        intent2.putExtra(COUNT_KEY, badgeNumber);

        // A receiver for either intent is enough to send both, so a launcher that listens to only
        // one of the two actions still gets its update.
        if (BroadcastHelper.hasBroadcastReceiver(context, intent1) || BroadcastHelper.hasBroadcastReceiver(context, intent2)) {
            context.sendBroadcast(intent1);
            context.sendBroadcast(intent2);
        } else {
            LoggerManager.getInstance().getHelper().l(Area.CRASHLYTICS.getValue(), "Tried to set badge on this HTC launcher but failed. Please investigate.");
        }
    }
}
