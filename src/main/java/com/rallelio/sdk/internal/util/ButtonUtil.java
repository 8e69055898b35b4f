package com.rallelio.sdk.internal.util;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers shared by the SDK's commands and debuggers.
 */
public final class ButtonUtil {

    private ButtonUtil() {
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The first "major.minor.patch" found in the text (a script URL, for instance), or null when
     * it holds none.
     */
    @Nullable
    public static String parseSemanticVersion(@Nullable String text) {
        SemanticVersion version = SemanticVersion.parseVersion(text);
        return version != null ? version.toString() : null;
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 text; null stays null.
     */
    @Nullable
    public static String sha256(@Nullable String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
