package com.microblink.camera.hardware.camera.camera2.samsung;

import android.os.Build;

public class SamsungUtils {

    /**
     * Checks if current device is Samsung device.
     *
     * @return true if device is Samsung device, false otherwise.
     */
    public static boolean isSamsungDevice() {
        // Build fields can be null on some builds; either being null counts as not a Samsung
        // device.
        String brand = Build.BRAND;
        if (brand == null) {
            return false;
        }
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            return false;
        }

        // either the brand or the manufacturer identifies a Samsung device
        return (brand.compareToIgnoreCase("Samsung") == 0 || manufacturer.compareToIgnoreCase("Samsung") == 0);
    }

}
