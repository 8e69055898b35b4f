package com.melmetro.app.util;

import android.graphics.Color;

import java.util.regex.Pattern;

public class SKColor {

    //These patterns match hex strings with either 6 or 8 characters,
    //case insensitive.
    public static Pattern HEX_COLOR_PATTERN = Pattern.compile("[a-fA-F0-9]{6}|[a-fA-F0-9]{8}");

    public static int toColorInt (String colorString) {
        if (HEX_COLOR_PATTERN.matcher(colorString).matches()) {
            return Color.parseColor("#" + colorString);
        } else {
            // fallback to trying to parse the color, even if it's malformed
            return Color.parseColor(colorString);
        }
    }

}
