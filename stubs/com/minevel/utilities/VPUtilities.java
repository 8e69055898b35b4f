// Stand-in for the video player SDK's helpers (the SDK is not served by any registry): root check, player
// size and the conversion of overlay sizes (given in points) to pixels.
package com.minevel.utilities;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.minevel.media.APSMediaPlayer;

import java.io.File;

public class VPUtilities {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};

    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Width of the player view in pixels (the screen's while it is not laid out). */
    public static int getWidth() {
        ViewGroup view = APSMediaPlayer.isInitialized() ? APSMediaPlayer.getInstance().viewController() : null;
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    public static int getHeight() {
        ViewGroup view = APSMediaPlayer.isInitialized() ? APSMediaPlayer.getInstance().viewController() : null;
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    /** Pixels for a size in density-independent points. */
    public static int pixelsToDip(int points, Activity activity) {
        DisplayMetrics metrics = activity != null ? activity.getResources().getDisplayMetrics() : metrics();
        return Math.round(points * metrics.density);
    }

    public static int iPhoneXToAndroid(int points) {
        return Math.round(points * metrics().density);
    }

    public static int iPhoneYToAndroid(int points) {
        return Math.round(points * metrics().density);
    }

    /** The URL without surrounding blanks and with spaces escaped; null when empty. */
    public static String sanitizeUnitUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        return url.trim().replace(" ", "%20");
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
