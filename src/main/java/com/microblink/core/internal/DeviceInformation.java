/*
 * Captures device facts once, at construction. The build model, device, manufacturer, release
 * string and API level come from Build. Camera autofocus and flash support come from the package
 * manager's system features, and the screen size comes from the default display. The getters and
 * toString only read these final fields.
 */
package com.microblink.core.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class DeviceInformation {

    @NonNull
    private final String mDeviceModel;
    @NonNull
    private final String mDeviceName;
    @NonNull
    private final String mAndroidRelease;

    private final int mScreenWidth;
    private final int mScreenHeight;
    @NonNull
    private final String mManufacturer;
    private final int mApiLevel;

    private final boolean mAutofocusSupported;
    private final boolean mCameraHasFlash;

    public DeviceInformation(@NonNull final Context context) {
        mDeviceModel = Build.MODEL;
        mDeviceName = Build.DEVICE;
        mManufacturer = Build.MANUFACTURER;
        mAndroidRelease = Build.VERSION.RELEASE;
        mApiLevel = Build.VERSION.SDK_INT;

        // These flags reflect features the device declares, not camera permission or the state of
        // any camera.
        mAutofocusSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        mCameraHasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // The Context must be able to return the window service. The size is read once from the
        // deprecated Display getWidth and getHeight, in pixels for the orientation at that moment,
        // so a later rotation or resize is not reflected here.
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display d = wm.getDefaultDisplay();
        mScreenWidth = d.getWidth();
        mScreenHeight = d.getHeight();
    }

    @NonNull
    public String getAndroidRelease() {
        return mAndroidRelease;
    }

    public int getApiLevel() {
        return mApiLevel;
    }

    @NonNull
    public String getDeviceModel() {
        return mDeviceModel;
    }

    @NonNull
    public String getDeviceName() {
        return mDeviceName;
    }

    @NonNull
    public String getManufacturer() {
        return mManufacturer;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public boolean isAutofocusSupported() {
        return mAutofocusSupported;
    }

    public boolean isCameraHasFlash() {
        return mCameraHasFlash;
    }

    @Override
    public String toString() {
        // Lists every captured field, including screen size and camera flags, in one line for
        // logging.
        return "DeviceInformation{" +
                "mDeviceModel='" + mDeviceModel + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mAndroidRelease='" + mAndroidRelease + '\'' +
                ", mScreenWidth=" + mScreenWidth +
                ", mScreenHeight=" + mScreenHeight +
                ", mManufacturer='" + mManufacturer + '\'' +
                ", mApiLevel=" + mApiLevel +
                ", mAutofocusSupported=" + mAutofocusSupported +
                ", mCameraHasFlash=" + mCameraHasFlash +
                '}';
    }
}
