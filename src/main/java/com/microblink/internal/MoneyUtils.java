/*
 * Tells whether a currency amount is strictly positive, taking either a raw float or a FloatType
 * that is unwrapped through TypeValueUtils.
 */
package com.microblink.internal;

import com.microblink.core.FloatType;
import com.microblink.core.internal.TypeValueUtils;

import androidx.annotation.Nullable;

public final class MoneyUtils {

    private MoneyUtils() {}

    public static boolean nonZero(final float currencyValue) {
        // Zero, negative amounts and NaN all give false.
        return currencyValue > 0.0f;
    }

    public static boolean nonZero(@Nullable final FloatType currencyType) {
        return nonZero(TypeValueUtils.value(currencyType));
    }
}
