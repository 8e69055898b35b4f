/*
 * Sets a window to full brightness and later returns brightness to the system setting, each only
 * when FeatureFlagHelper.isBrightnessControlEnabled() returns true.
 */
package com.melmetro.app.controllers;

import android.view.Window;
import android.view.WindowManager;

import com.melmetro.app.util.FeatureFlagHelper;

public class WindowBrightnessController {

    public static void setScreenBrightnessToMaximum (Window window) {
        if (FeatureFlagHelper.isBrightnessControlEnabled()) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = 1.0f; // setting screen brightness to maximum
            window.setAttributes(params);
        }
    }

    public static void restoreScreenBrightness (Window window) {
        if (FeatureFlagHelper.isBrightnessControlEnabled()) {
            // A screenBrightness of -1 means no override, so the user's own brightness setting
            // applies again.
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = -1.0f; // restoring old screen brightness
            window.setAttributes(params);
        }
    }

}
