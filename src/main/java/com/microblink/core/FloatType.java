package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Immutable value with a confidence score. equals compares both fields, so the same value with a
 * different confidence is a different FloatType.
 */
@Keep
public final class FloatType implements Parcelable {

    public static final Parcelable.Creator<FloatType> CREATOR = new Parcelable.Creator<FloatType>() {

        @Override
        public FloatType createFromParcel(Parcel in) {
            return new FloatType(in);
        }

        @Override
        public FloatType[] newArray(int size) {
            return new FloatType[size];
        }
    };

    /**
     * Stays 100 for the one-argument constructor. The Parcel constructor overwrites it.
     */
    private float confidence = 100f;
    private final float value;

    public FloatType(float value) {
        this.value = value;
    }

    public FloatType(float value, float confidence) {
        this.value = value;
        this.confidence = confidence;
    }

    /**
     * Reads confidence before value. writeToParcel must keep this order or the two floats swap.
     */
    public FloatType(@NonNull Parcel in) {
        confidence = in.readFloat();
        value = in.readFloat();
    }

    /**
     * @return Confidence of this value, 100 when none was given.
     */
    public float confidence() {
        return confidence;
    }

    /**
     * Converts this float to double with two decimal places and {@link java.math.RoundingMode#HALF_UP}
     * rounding mode.
     *
     * @return rounded double representation of {@link #value()}
     * @see FloatType#decimal(int, RoundingMode)
     * @see FloatType#decimal(int)
     */
    public double decimal() {
        // The float is widened to double and then rounded to two places with HALF_UP, e.g. 1.234f
        // gives 1.23.
        return Precision.round(value, 2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FloatType floatType = (FloatType) o;

        // Float.compare treats NaN as equal to NaN and -0.0f as different from +0.0f, unlike ==.
        if (Float.compare(floatType.confidence, confidence) != 0) return false;
        return Float.compare(floatType.value, value) == 0;
    }

    @Override
    public int hashCode() {
        // -0.0f != +0.0f is false, so both zeros hash to 0. This agrees with equals, which only
        // tells them apart.
        int result = (confidence != +0.0f ? Float.floatToIntBits(confidence) : 0);
        result = 31 * result + (value != +0.0f ? Float.floatToIntBits(value) : 0);
        return result;
    }

    /**
     * Converts this float to {@link BigDecimal} using {@link #value()}.
     *
     * @return {@link #value()} as a {@link BigDecimal}
     * @see BigDecimal#valueOf(double)
     * @see FloatType#decimal(int, RoundingMode)
     * @see FloatType#decimal(int)
     */
    @NonNull
    public BigDecimal toBigDecimal() {
        // valueOf uses the widened double's decimal string, so 0.1f becomes 0.10000000149011612.
        return BigDecimal.valueOf(value);
    }

    @Override
    public String toString() {
        return "FloatType{" +
                "confidence=" + confidence +
                ", value=" + value +
                '}';
    }

    /**
     * Returns raw float value.
     *
     * @return raw {@link Float} value
     * @see #decimal(int)
     * @see #decimal(int, RoundingMode)
     */
    public float value() {
        return value;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Same order the Parcel constructor reads: confidence, then value.
        dest.writeFloat(confidence);
        dest.writeFloat(value);
    }

    /**
     * Converts this float to double with desired decimal places and {@link
     * java.math.RoundingMode#HALF_UP} rounding mode.
     *
     * @param decimalPlaces desired decimal places
     * @return rounded double representation of {@link #value()}
     */
    public double decimal(int decimalPlaces) {
        return Precision.round(value, decimalPlaces);
    }

    /**
     * Converts this float to double with desired decimal places and rounding mode.
     *
     * @param decimalPlaces desired decimal places
     * @param roundingMode  rounding mode
     * @return rounded double representation of {@link #value()}
     */
    public double decimal(int decimalPlaces, @NonNull RoundingMode roundingMode) {
        return Precision.round(value, decimalPlaces, roundingMode);
    }
}
