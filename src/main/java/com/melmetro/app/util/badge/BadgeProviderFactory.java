/*
 * Picks one launcher badge mechanism for the app. The constructor first resolves the app's launch
 * component and the default home app's package through loadLauncherInfo. Only if both resolve does
 * it build the candidate providers in a fixed order. getProvider returns the first candidate whose
 * isSupported is true, and otherwise falls back to a DefaultBadgeProvider that does nothing.
 * Callers never get null: when the launcher info is unresolved, providers stays null and
 * getProvider treats that as having no candidates.
 */
package com.melmetro.app.util.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BadgeProviderFactory {

    public Context appContext;
    public List<IBadgeProvider> providers;
    public ComponentName launcherComponent;
    public String homePackage;

    public BadgeProviderFactory(Context context) {
        this.appContext = context.getApplicationContext();
        boolean loaded = loadLauncherInfo();
        // Without a launch component and home package the other providers would have nothing to
        // match or send, so the list is left null.
        if (!loaded) {
            return;
        }
        // Order matters: getProvider takes the first provider that reports support, so an earlier
        // entry wins when several match.
        providers = new ArrayList<>();
        providers.add(new SamsungBadgeProvider(context));
        providers.add(new HTCBadgeProvider(context, launcherComponent, homePackage));
        providers.add(new LGBadgeProvider(context, launcherComponent, homePackage));
        providers.add(new SonyBadgeProvider(context, launcherComponent, homePackage));
    }



    public final boolean loadLauncherInfo() {
        // Get our launcher activity intent.
        Intent intent = appContext.getPackageManager()
                .getLaunchIntentForPackage(appContext.getPackageName());
        if (intent == null) {
            return false;
        }
        launcherComponent = intent.getComponent();

        // Resolving ACTION_MAIN with CATEGORY_HOME under MATCH_DEFAULT_ONLY yields the default
        // home activity.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resInfo = appContext.getPackageManager().resolveActivity(homeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (resInfo == null) {
            return false;
        }

        // A resolver activity means no default home app could be determined.
        if (resInfo.activityInfo.name.toLowerCase(Locale.getDefault()).contains("resolver")) {
            return false;
        }
        homePackage = resInfo.activityInfo.packageName;
        return true;
    }

    @NonNull
    public IBadgeProvider getProvider() {
        if (providers == null) {
            // provider list was never initiated
            return new DefaultBadgeProvider();
        }
        for (IBadgeProvider provider : providers) {
            if (provider.isSupported()) {
                return provider;
            }
        }
        return new DefaultBadgeProvider();
    }
}
