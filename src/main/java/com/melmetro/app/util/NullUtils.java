/*
 * Static null and emptiness checks. isUnsetOrNull is also true when the manager exists but reports
 * no foreground activity. isActivityNullOrFinishing is also true for a finishing activity, and
 * isReferenceCleared is true when the reference is null or its referent is gone.
 */
package com.melmetro.app.util;

import android.app.Activity;
import android.content.Context;

import com.melmetro.app.application.AppActivityManager;

import java.lang.ref.WeakReference;

public class NullUtils {

    public static boolean isContextNull(Context context) {
        return context == null;
    }

    public static boolean isUnsetOrNull(AppActivityManager appActivityManager) {
        return appActivityManager == null || appActivityManager.getForegroundActivity() == null;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNullOrEmpty(final String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isActivityNullOrFinishing(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static boolean isReferenceCleared(final WeakReference<?> reference) {
        return reference == null || reference.get() == null;
    }

    public static boolean isNullOrEmptyOrZero(String string) {
        // Only the exact text "0" counts; "00", "0.0" and " 0" return false.
        return isNullOrEmpty(string) || string.equals("0");
    }

}
