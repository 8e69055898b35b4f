/*
 * Static precondition checks used before SDK work: permission queries, an initialization guard,
 * and range checks on float parameters that throw IllegalArgumentException with the parameter name
 * in the message. The class cannot be instantiated.
 */
package com.microblink.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.microblink.BlinkReceiptSdk;
import com.microblink.SdkNotInitializedException;

import java.util.Objects;

import androidx.core.content.ContextCompat;

public final class Validate {

    // the message to show when developers try to use external storage without the appropriate write permissions
    private final static String NO_WRITE_EXTERNAL_STORAGE_REASON = "No write external storage granted for the app, please add <uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\" /> to your AndroidManifest.xml.";

    private Validate() {
        // Throwing here also blocks instantiation through reflection.
        throw new InstantiationError("Validate constructor can't be called!");
    }

    public static boolean hasInternetPermissions(@NonNull final Context context) {
        // A null context yields false instead of an exception.
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }

    public static void hasWriteExternalStoragePermissions(@NonNull final Context context,
                                                          final boolean withException) {
        Objects.requireNonNull(context);
        // Nothing is returned: the only effect is an IllegalStateException when the permission is
        // denied and withException is true; otherwise the call returns silently.
        boolean writeToExternalStoragePermissionDenied = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        if (writeToExternalStoragePermissionDenied && withException) {
            throw new IllegalStateException(NO_WRITE_EXTERNAL_STORAGE_REASON);
        }
    }

    public static void throwIfSdkNotInitialized() {
        // Throws SdkNotInitializedException until BlinkReceiptSdk reports that it is initialized.
        if (!BlinkReceiptSdk.initialized()) {
            throw new SdkNotInitializedException("The SDK has not been initialized, make sure to call BlinkReceiptSdk.initialize() first.");
        }
    }

    public static void validateParamPairs(final float start,
                                          final float end,
                                          @NonNull final String paramName) {
        // Only the sum is bounded, not each value: 0.5 and 0.5 pass with a sum of 1.0, while 0.6
        // and 0.5 throw with 1.1.
        float value = start + end;
        if (value > 1) {
            throw new IllegalArgumentException("Start value and " + paramName + " cannot be greater than 1");
        }
    }

    public static void validateParamValues(final float value,
                                           @NonNull final String paramName) {
        // Both ends are inclusive, so 0 and 1 pass, while -0.1 or 1.01 throw.
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException(paramName + " must be between 0f and 1.0f");
        }
    }

    public static void validateScanRegion(final float value,
                                          @NonNull final String paramName) {
        // Zero and negative values are rejected.
        if (value <= 0) {
            throw new IllegalArgumentException(paramName + " cannot be less than or equal to 0");
        }
    }
}
