/*
 * Sets the icon badge with one BADGE_COUNT_UPDATE broadcast when the default home package is
 * either entry in LAUNCHER_PACKAGES. The intent carries the count together with the launch
 * component's package and class name. It is sent only if some receiver is registered for it.
 * Otherwise a message goes to the CRASHLYTICS logging area instead.
 */
package com.melmetro.app.util.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melmetro.app.util.BroadcastHelper;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.util.Arrays;
import java.util.List;

class LGBadgeProvider implements IBadgeProvider {

    public static final List<String> LAUNCHER_PACKAGES = Arrays.asList("com.lge.launcher",
            "com.lge.launcher2");

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String EXTRA_BADGE_COUNT = "badge_count";
    public static final String EXTRA_PACKAGE_NAME = "badge_count_package_name";
    public static final String EXTRA_CLASS_NAME = "badge_count_class_name";

    public final Context context;
    public final String homePackage;
    public final ComponentName launcherComponent;

    public LGBadgeProvider(Context context, ComponentName launcherComponent, String homePackage) {
        this.context = context;
        this.launcherComponent = launcherComponent;
        this.homePackage = homePackage;
    }

    @Override
    public boolean isSupported() {
        // List.contains compares with equals, so matching is exact; for example
        // "com.lge.launcher3" would not match either entry.
        return LAUNCHER_PACKAGES.contains(homePackage);
    }

    @Override
    public void setBadgeCount(int badgeNumber) {
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, badgeNumber);
        intent.putExtra(EXTRA_PACKAGE_NAME, launcherComponent.getPackageName());
        intent.putExtra(EXTRA_CLASS_NAME, launcherComponent.getClassName());
        // Checking for a receiver first lets a missing launcher be logged rather than broadcast to
        // nobody.
        if (BroadcastHelper.hasBroadcastReceiver(context, intent)) {
            context.sendBroadcast(intent);
        } else {
            LoggerManager.getInstance().getHelper().l(Area.CRASHLYTICS.getValue(), "Tried to set badge on this LG launcher but failed. Please investigate.");
        }
    }
}
