package com.melmetro.app.util;

import android.content.Context;
import android.util.Log;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Utility class to help format numbers into cleaner Strings
 */
public class NumberFormatter {

    public static final double METERS_TO_MILES = 0.000621371;
    public static final double METERS_TO_KM = 0.001;

    /**
     * Format Kicks amount and appends a pluralized label to the end
     * @param kicksReward The 'kicks' reward
     *
     * @return Something like "23 kicks". In case a {@link NumberFormatException} is thrown, null is returned.
     */
    public static String formatKicks(String kicksReward, Context context) {
        try {
            // A null, blank, decimal or out-of-int-range string throws NumberFormatException here
            // and the method returns null instead of a label.
            Integer intKickAmount = Integer.valueOf(kicksReward);
            return NumberFormatter.formatWholeNumber(intKickAmount) + " " + getKicksLabel(intKickAmount, context);
        } catch (NumberFormatException e) {
            Log.e("constructKicksString", "" + e.toString());
            return null;
        }
    }

    /**
     * Formats an integer with the default locale's digit grouping (e.g. 23,512).
     *
     * @param kicks Kick amount in integer form
     * @return the formatted number
     */
    public static String formatWholeNumber(Integer kicks) {
        return NumberFormat.getIntegerInstance().format(kicks);
    }

    /**
     * A convenience method. <br /><br />
     * Use {@link #formatWithMillions(Number, boolean)} to specify.
     */
    public static String formatShortened(Number kicks) {
        return formatWithMillions(kicks, true);
    }

    /**
     * @param kicks                    a number to format
     * @param useShortenedMillionRange Will format everything above one million as XXM.
     * @return a formatted number as a String
     */
    public static String formatWithMillions(Number kicks, boolean useShortenedMillionRange) {
        if (kicks == null)
            return "";

        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(true);
        format.setGroupingSize(3);
        // At most one fraction digit keeps shortened values such as 2.3M readable; the other
        // branch also rounds fractions, so 12.56 shows as "12.6".
        format.setMaximumFractionDigits(1);

        final double kicksAsDouble = kicks.doubleValue();
        // The cutoff is strictly greater than one million, so exactly 1,000,000 is shown in full
        // as "1,000,000" rather than "1M"; 2,345,678 becomes "2.3M".
        if (useShortenedMillionRange && kicksAsDouble > 1000000) {
            return format.format(kicksAsDouble / 1000000) + "M";
        } else {
            return format.format(kicks);
        }
    }

    /**
     * Takes a string number as input that just integer amount or amount+
     * Formats to have 3 digit grouping when needed
     * Adds a '+' at end of text if original input text contained a '+'
     * @param integerText an integer as a string
     * @return a string format with commas added and adds a '+' at end of text if original input text contained a '+';
     * the original text if it cannot be parsed
     */
    public static String formatIntegerText(String integerText) {

        String formatedText = integerText;
        try {
            // A null input throws inside the try and is swallowed, so null is returned unchanged.
            if (integerText.contains("+")) {
                // Every '+' is removed before parsing and a single '+' is appended afterwards, so
                // "1000+" gives "1,000+" and "+5" gives "5+".
                String modedIntegerText = integerText.replace("+", "");
                formatedText = NumberFormat.getIntegerInstance().format(Integer.parseInt(modedIntegerText));
                formatedText= formatedText + "+";
            } else {
                formatedText = NumberFormat.getIntegerInstance().format(Integer.parseInt(integerText));
            }
        } catch (Exception e) {
            // Pass, just set to original String
        }
        return formatedText;
    }

    /**
     * Builds a string with groupings and no decimals using given expression.
     * @param kicks a number to format
     * @return a formatted number as a String
     */
    public static String formatDigitGroups(Integer kicks) {
        // The pattern hard-codes groups of three digits with no fraction digits, so 1234567 gives
        // "1,234,567"; separator symbols still come from the default locale.
        DecimalFormat otherSeparators = new DecimalFormat("###,###,###");
        return otherSeparators.format(kicks);
    }

    /**
     * Formats without grouping and with at most one decimal:
     * <li>[ below 10,000 ] as the number itself (e.g. 8,235 as 8235) </li>
     * <li>[ 10,000 - 1,000,000[ in thousands with K (e.g. 291,435 as 291.4K) </li>
     * <li>[ >=1,000,000 ] in millions with M (e.g. 3,453,000 as 3.5M) </li>
     * @param baseNumber any number to convert
     * @return a string in the right format
     */
    public static String formatAbbreviated(Number baseNumber) {
        if (baseNumber == null)
            return "";

        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(1);

        String attachedString = "";
        double doubleValue = baseNumber.doubleValue();
        double valueToDisplay;
        // The K range starts at 10,000, so 9,999 stays "9999" while 10,000 becomes "10K"; negative
        // values always fall into this first branch.
        if (doubleValue < 10000) {
            // Do nothing
            valueToDisplay = doubleValue;
        } else if (doubleValue < 1000000) {
            attachedString="K";
            valueToDisplay = doubleValue/1000;
        } else {
            // 999,960 rounds to "1000K" rather than "1M" because the K branch divides before
            // rounding to one decimal.
            attachedString="M";
            valueToDisplay = doubleValue/1000000;
        }
        return format.format(valueToDisplay) + attachedString;
    }

    /**
     * Only format it if save count reaches a minimum cutoff. <br>
     *
     * @param saveCount  The count to format
     * @param minimumCount minimum before formatting
     * @return Returns a null if the saveCount isn't high enough. Otherwise, returns a formatted number.
     */
    public static String formatIfAtLeast(Long saveCount, int minimumCount) {
        // Unboxing compares the Long with the int; at or above the cutoff the value is passed to
        // formatAbbreviated, so 15,000 gives "15K".
        if (saveCount == null || saveCount < minimumCount) {
            return null;
        } else {
            return formatAbbreviated(saveCount);
        }
    }

    /**
     * Builds a string with comma groupings of up to 1000 then abbreviation for things above
     * <li> [ below 1,000 ] displays as their actual number </li>
     * <li> [ 1,000 - 1,000,000[ in thousands with K (e.g. 8,235 as 8.2K, 291,435 as 291.4K) </li>
     * <li> [ >=1,000,000 ] in millions with M (e.g. 3,453,000 will convert to 3.5M) </li>
     * @param baseNumber Any number you want to format
     * @return a formatted string with comma groupings and abbreviations. An empty string will be returned if {@code baseNumber} is null.
     */
    public static String formatGroupedAbbreviated(Number baseNumber) {
        if (baseNumber == null)
            return "";

        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(true);
        format.setGroupingSize(3);
        format.setMaximumFractionDigits(1);

        String attachedString = "";
        double doubleValue = baseNumber.doubleValue();
        double valueToDisplay = 0;
        // Unlike formatAbbreviated, the K range starts at 1,000, so 8,235 gives "8.2K"; grouping
        // only shows in values of at least 1,000K or 1,000M.
        if (doubleValue < 1000) {
            // Do nothing
            valueToDisplay = doubleValue;
        } else if (doubleValue < 1000000) {
            attachedString = "K";
            valueToDisplay = doubleValue/1000;
        } else {
            attachedString = "M";
            valueToDisplay = doubleValue/1000000;
        }
        return format.format(valueToDisplay) + attachedString;
    }

    /**
     * Takes into account locale and accuracy. Use this anywhere to format a distance string.
     *
     * @param distanceInMeters    The distance in meters.
     * @param account             The user's account.
     * @return the distance appended with a distance unit. Can return something like {@code 1.2 km} or {@code 1.0 mi}.
     * <br> If distanceInMeters is {@code Float.MAX_VALUE}, to signify that the distance calculation wasn't possible,
     * "?" is returned with the appropriate units.
     */
    /**
     * The distance in miles, unrounded, for logging; for example 1609 m gives about 1.0.
     */
    public static Double distanceInMiles(double distanceInMeters) {
        return METERS_TO_MILES * distanceInMeters;
    }

    public static String formatDistance(double distanceInMeters, UserAccount account) {
        Integer countryCode = null;
        if (account != null) {
            countryCode = account.getCountry();
        }

        // Country 1 uses miles, all others use metric units.
        if (countryCode != null && countryCode == 1) {
            // Float.MAX_VALUE is the caller's marker for an unknown distance; the double parameter
            // compares equal to it only when passed that exact value.
            if (distanceInMeters == Float.MAX_VALUE) {
                return "? mi";
            }
            // convert meters to miles and round to 1 d.p.
            double miles = Math.round(METERS_TO_MILES * distanceInMeters * 10.0) / 10.0;
            // From 10 miles on, the decimal is dropped by truncating, so 12.7 shows as "12 mi".
            if (miles > 9.9) {
                return String.format("%s mi", String.valueOf((int) miles));
            } else {
                return String.format("%s mi", String.valueOf(miles));
            }
        } else {
            if (distanceInMeters == Float.MAX_VALUE) {
                return "? km";
            }
            // Below one kilometre the metres are truncated to an integer, so 999.9 m shows as "999
            // m".
            if (distanceInMeters >= 1000) {
                return String.format(Locale.getDefault(), "%.01f km", distanceInMeters * METERS_TO_KM);
            } else {
                return String.format(Locale.getDefault(), "%d m", (int) distanceInMeters);
            }
        }
    }

    /**
     * The kicks a store or district offers for walking in and scanning together, e.g. "1,250 kicks"
     * (district list rows).
     */
    public static String formattedWalkinKicksScanKicksString(int walkinKicks, int scanKicks, Context context) {
        int totalKicks = walkinKicks + scanKicks;
        return formatWholeNumber(totalKicks) + " " + getKicksLabel(totalKicks, context);
    }

    /**
     * Kick(s) Pluralizer
     * @param kicksNumber Number of kicks, {@code 0} works too.
     * @return the plural label for a positive number, otherwise the singular label.
     */
    public static String getKicksLabel(int kicksNumber, Context context) {
        String kickUnitStringId;
        // Zero and negative counts take the singular label, so 0 gives "kick".
        if (kicksNumber > 0) {
            kickUnitStringId = context.getString(R.string.kicks);
        } else {
            kickUnitStringId = context.getString(R.string.kick);
        }
        return kickUnitStringId;
    }

    /**
     * Processes and formats a string of kicks text
     * Expects a string with kicks value expressed as int ( + if minKick) and then space and kick unit text
     * splits string to pull off value with potential plus
     * formats int with standard groupings and adds plus if needed
     * @param kicksAmounntText the kicks text to normalize
     * @return the formatted kicks value
     */
    public static String normalizeKicksText(String  kicksAmounntText) {
        String normalizedKicks;
        // Pull off kick value from kick string to format number if needed
        String kicksOnlyNumber = kicksAmounntText.split(" ")[0];
        if (kicksOnlyNumber.endsWith("+")) {
            String prunedKickValue = kicksOnlyNumber.replace(",", "");
            // The trailing '+' is cut off before parsing and appended again afterwards: "1,500+"
            // gives "1,500+".
            normalizedKicks = NumberFormatter.formatWholeNumber(Integer.valueOf(prunedKickValue.substring(0, prunedKickValue.length() - 1)));
            normalizedKicks = normalizedKicks + "+";
        } else {
            normalizedKicks = NumberFormatter.formatWholeNumber(Integer.valueOf(kicksOnlyNumber.replace(",", "")));
        }
        return normalizedKicks;
    }
}
