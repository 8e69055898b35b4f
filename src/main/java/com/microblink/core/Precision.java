/*
 * Offers static helpers that compare float and double values within a count of units in the last
 * place (ulps), within an absolute or relative tolerance, or with NaN counted as equal to NaN. It
 * also rounds a double to a given number of decimal places through BigDecimal. The tolerance and
 * NaN variants build on the ulp-based equals, which compares raw IEEE bit patterns, and the class
 * keeps no state beyond its constants.
 */
package com.microblink.core;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Precision {

    /**
     * Raw bit patterns of the two zeros, 0 and the sign bit alone, used as starting points when
     * measuring ulp distance across zero.
     */
    public static final long POSITIVE_ZERO_BITS = Double.doubleToRawLongBits(+0.0);
    public static final long NEGATIVE_ZERO_BITS = Double.doubleToRawLongBits(-0.0);

    public static final int FLOAT_POSITIVE_ZERO_BITS = Float.floatToRawIntBits(+0.0f);
    public static final int FLOAT_NEGATIVE_ZERO_BITS = Float.floatToRawIntBits(-0.0f);

    /**
     * Equal to <code>0.5d * Math.ulp(1.0d)</code>.
     */
    public static final double EPSILON = Double.longBitsToDouble((1023L - 53L) << 52);

    /**
     * The smallest normalized positive double; <code>1/SAFE_MIN</code> does not overflow.
     */
    public static final double SAFE_MIN;

    static {
        SAFE_MIN = Double.longBitsToDouble(1L << 52);
    }

    /**
     * Returns 0 when x and y are equal within eps or one ulp, otherwise -1 or 1 decided by <; a
     * NaN input ends at 1 because both tests fail.
     */
    public static int compareTo(final double x, final double y, final double eps) {
        if (equals(x, y, eps)) {
            return 0;
        } else if (x < y) {
            return -1;
        }
        return 1;
    }

    public static int compareTo(final double x, final double y, final int maxUlps) {
        if (equals(x, y, maxUlps)) {
            return 0;
        } else if (x < y) {
            return -1;
        }
        return 1;
    }

    public static boolean equals(final float x, final float y) {
        return equals(x, y, 1);
    }

    public static boolean equals(final float x, final float y, final float eps) {
        return equals(x, y, 1) || Math.abs(y - x) <= eps;
    }

    /**
     * When the sign bits match, the raw int distance is the ulp count: 1.0f and the next float up
     * are 1 apart, so maxUlps 1 accepts them.
     */
    public static boolean equals(final float x, final float y, final int maxUlps) {
        final int xInt = Float.floatToRawIntBits(x);
        final int yInt = Float.floatToRawIntBits(y);
        final boolean isEqual;
        if (((xInt ^ yInt) & 0x80000000) == 0) {
            isEqual = Math.abs(xInt - yInt) <= maxUlps;
        } else {
            // For opposite signs, the distance is the ulps from the positive value down to +0 plus
            // those from the negative value to -0. The two are compared without adding them, so
            // the sum cannot overflow. +0.0f and -0.0f give 0 and 0, so they are equal.
            final int deltaPlus;
            final int deltaMinus;
            if (xInt < yInt) {
                deltaPlus = yInt - FLOAT_POSITIVE_ZERO_BITS;
                deltaMinus = xInt - FLOAT_NEGATIVE_ZERO_BITS;
            } else {
                deltaPlus = xInt - FLOAT_POSITIVE_ZERO_BITS;
                deltaMinus = yInt - FLOAT_NEGATIVE_ZERO_BITS;
            }
            isEqual = deltaPlus <= maxUlps && deltaMinus <= (maxUlps - deltaPlus);
        }
        return isEqual && !Float.isNaN(x) && !Float.isNaN(y);
    }

    public static boolean equalsIncludingNaN(final float x, final float y) {
        return equalsIncludingNaN(x, y, 1);
    }

    public static boolean equalsIncludingNaN(final float x, final float y, final float eps) {
        return equalsIncludingNaN(x, y) || Math.abs(y - x) <= eps;
    }

    public static boolean equalsIncludingNaN(final float x, final float y, final int maxUlps) {
        final boolean nanX = Float.isNaN(x);
        final boolean nanY = Float.isNaN(y);
        // True when both are NaN and false when exactly one is; otherwise the ulp comparison
        // decides.
        if (nanX | nanY) {
            return !(nanX ^ nanY);
        } else {
            return equals(x, y, maxUlps);
        }
    }

    public static boolean equals(final double x, final double y) {
        return equals(x, y, 1);
    }

    public static boolean equalsWithRelativeTolerance(final double x, final double y, final double eps) {
        if (equals(x, y, 1)) {
            return true;
        }

        // Scales the difference by the larger magnitude: 100 and 101 give 1/101, about 0.0099,
        // which passes an eps of 0.01. When both inputs are zero, the earlier check returns true
        // before any 0/0 division.
        final double absMax = Math.max(Math.abs(x), Math.abs(y));
        final double relativeDifference = Math.abs((x - y) / absMax);
        return relativeDifference <= eps;
    }

    public static boolean equals(final double x, final double y, final double eps) {
        return equals(x, y, 1) || Math.abs(y - x) <= eps;
    }

    public static boolean equals(final double x, final double y, final int maxUlps) {
        final long xInt = Double.doubleToRawLongBits(x);
        final long yInt = Double.doubleToRawLongBits(y);
        final boolean isEqual;

        if (((xInt ^ yInt) & 0x8000000000000000L) == 0L) {
            isEqual = Math.abs(xInt - yInt) <= maxUlps;
        } else {
            final long deltaPlus;
            final long deltaMinus;
            if (xInt < yInt) {
                deltaPlus = yInt - POSITIVE_ZERO_BITS;
                deltaMinus = xInt - NEGATIVE_ZERO_BITS;
            } else {
                deltaPlus = xInt - POSITIVE_ZERO_BITS;
                deltaMinus = yInt - NEGATIVE_ZERO_BITS;
            }
            isEqual = deltaPlus <= maxUlps && deltaMinus <= (maxUlps - deltaPlus);
        }

        return isEqual && !Double.isNaN(x) && !Double.isNaN(y);
    }

    /**
     * Evaluates (x + originalDelta) - x, giving the step that can actually be represented near x;
     * for x = 2^53 and a delta of 1.0, the sum rounds back to x, so the result is 0.0.
     */
    public static double representableDelta(final double x, final double originalDelta) {
        return x + originalDelta - x;
    }

    public static boolean equalsIncludingNaN(final double x, final double y) {
        return equalsIncludingNaN(x, y, 1);
    }

    public static boolean equalsIncludingNaN(final double x, final double y, final double eps) {
        return equalsIncludingNaN(x, y) || Math.abs(y - x) <= eps;
    }

    public static boolean equalsIncludingNaN(final double x, final double y, final int maxUlps) {
        final boolean nanX = Double.isNaN(x);
        final boolean nanY = Double.isNaN(y);
        if (nanX | nanY) {
            return !(nanX ^ nanY);
        } else {
            return equals(x, y, maxUlps);
        }
    }

    public static double round(double value, int decimalPlaces) {
        return round(value, decimalPlaces, RoundingMode.HALF_UP);
    }

    /**
     * Rounds through the decimal string of value, so a negative decimalPlaces rounds left of the
     * point. A zero result is then multiplied by value to keep its sign: -0.004 at two places
     * gives 0.0 * -0.004, which is -0.0.
     */
    public static double round(double value, int decimalPlaces, @NonNull RoundingMode roundingMode) {
        double roundedDouble;
        try {
            // use BigDecimal to correctly handle double representation and rounding
            // for example: 1.005 will be rounded to 1.01
            final BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
            roundedDouble = bigDecimal.setScale(decimalPlaces, roundingMode).doubleValue();
        } catch (NumberFormatException e) {
            // Double.toString gives NaN or Infinity forms that BigDecimal rejects, so infinities
            // come back unchanged and NaN stays NaN.
            Timberland.e(e);
            roundedDouble = Double.isInfinite(value) ? value : Double.NaN;
            return roundedDouble;
        }

        // create representation for positive and negative 0.0 according to value's sign
        return roundedDouble == 0.0 ? 0.0 * value : roundedDouble;
    }

}
