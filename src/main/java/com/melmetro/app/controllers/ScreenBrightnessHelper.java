package com.melmetro.app.controllers;

import android.view.Window;
import android.view.WindowManager;

import com.melmetro.app.util.FeatureFlagHelper;

/**
 * Helper class for managing the screen brightness.
 */
public class ScreenBrightnessHelper {
    /**
     * Resets the screen brightness to the system default.
     *
     * @param window Window for current Activity instance
     */
    public static void resetScreenBrightness(Window window) {
        // When the feature flag is off the window brightness is left untouched.
        if (!FeatureFlagHelper.isBrightnessControlEnabled()) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness control back to the system setting.
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        // Attributes must be set back on the window for the change to take effect.
        window.setAttributes(layoutParams);
    }

    /**
     * Sets the current screen brightness to the highest level.
     *
     * @param window Window for current Activity instance
     */
    public static void setMaxScreenBrightness(Window window) {
        if (!FeatureFlagHelper.isBrightnessControlEnabled()) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_FULL forces full brightness only while this window is shown.
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        window.setAttributes(layoutParams);
    }
}
