package com.microblink.core.internal;

import com.microblink.core.FloatType;

import androidx.annotation.Nullable;

/**
 * Util class used for pricing values validation
 */
public final class PricingUtils {

    /**
     * Magic number that marks an invalid price.
     */
    public static final float PARSER_MAGIC_NUMBER_INVALID_PRICE = -31000f;

    /**
     * Can't be instantiated
     */
    public PricingUtils() {
        // Throws so that the static-only helper is never instantiated.
        throw new InstantiationError("PriceUtils should not init!");
    }

    /**
     * Checks if provided value is a valid price.
     *
     * @param value
     *      value that is getting checked
     *
     * @return
     *      <code>true</code> if price is valid, otherwise <code>false</code>
     */
    public static boolean valid(@Nullable final FloatType value) {
        // Delegates to the float check with the value taken through TypeValueUtils.
        return valid(TypeValueUtils.value(value));
    }

    /**
     * Checks if provided value is a valid price.
     *
     * @param value
     *      value that is getting checked
     *
     * @return
     *      <code>true</code> if price is valid, otherwise <code>false</code>
     */
    public static boolean valid(final float value) {
        // Compared with a 0.001 tolerance because float arithmetic may not hit -31000 exactly; any
        // other value, including 0 or a negative one, counts as valid.
        return Math.abs(value - PARSER_MAGIC_NUMBER_INVALID_PRICE) > 0.001;
    }
}
