package com.microblink.core.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;

import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.Timberland;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Util class that provides additional package functionality,
 * can't be instantiated, its constructor throws {@link InstantiationError}
 */
public final class PackageUtils {

    public PackageUtils() {
        throw new InstantiationError("PackageUtils should not be called!");
    }

    /**
     * Checks if provided package name equals (ignoring case)
     * to the one returned by {@link BlinkReceiptCoreSdk#packageName(Context)}
     *
     * @param context application context
     * @param packageName package name to compare
     *
     * @return true if packages are the same, otherwise false
     */
    public static boolean isTheSame(@NonNull final Context context, @Nullable final String packageName) {
        try {
            // Null context throws here and, like any failure, is caught and reported as false.
            Objects.requireNonNull(context);
            final String pkgName = BlinkReceiptCoreSdk.packageName(context);

            // An empty package name on either side never counts as a match.
            return !StringUtils.isNullOrEmpty(pkgName) && pkgName.equalsIgnoreCase(packageName);
        } catch (final Exception e) {
            Timberland.e(e);
        }

        return false;
    }

    /**
     * Gets applications version code
     *
     * @param context application context, can't be null
     * @return
     *      version code for current application or -1
     *      if something is going wrong
     */
    public static int versionCode(@NonNull final Context context) {
        try {
            Objects.requireNonNull(context);
            final String pkgName = BlinkReceiptCoreSdk.packageName(context);
            // A missing package throws NameNotFoundException, which is logged and gives -1.
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(pkgName, 0);
            if (null != packageInfo) {
                // Uses the int versionCode field, so values beyond int range are not reported.
                return packageInfo.versionCode;
            }
        } catch (final Throwable e) {
            Timberland.e(e);
        }

        return -1;
    }

    /**
     * Gets applications version name
     *
     * @param context application context, can't be null
     * @return
     *      version name for current application or null
     *      if something is going wrong
     */
    @Nullable
    public static String versionName(@NonNull final Context context) {
        try {
            Objects.requireNonNull(context);
            final String pkgName = BlinkReceiptCoreSdk.packageName(context);
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(pkgName, 0);
            if (null != packageInfo) {
                return packageInfo.versionName;
            }
        } catch (final Throwable e) {
            Timberland.e(e);
        }

        return null;
    }
}
