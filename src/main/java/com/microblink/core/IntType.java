/*
 * Wraps an int value with a float confidence that defaults to 100, and lets the pair travel
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must use
 * the same field order, confidence first and then value, or a read will mix the two up.
 */
package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.math.BigDecimal;

@Keep
public final class IntType implements Parcelable {

    /**
     * Delegates rebuilding to the Parcel constructor; newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<IntType> CREATOR = new Parcelable.Creator<IntType>() {
        @Override
        public IntType createFromParcel(Parcel in) {
            return new IntType(in);
        }

        @Override
        public IntType[] newArray(int size) {
            return new IntType[size];
        }
    };

    private float confidence = 100f;
    private final int value;

    public IntType(int value) {
        this.value = value;
    }

    public IntType(int value, float confidence) {
        this.value = value;
        this.confidence = confidence;
    }

    /**
     * Overwrites the default confidence with the parceled one, so a parceled instance keeps the
     * confidence it was written with.
     */
    public IntType(Parcel in) {
        confidence = in.readFloat();
        value = in.readInt();
    }

    /**
     * @return Confidence of this value, 100 when none was given.
     */
    public float confidence() {
        return confidence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntType intType = (IntType) o;

        // Float.compare treats two NaN confidences as equal but tells -0.0 from 0.0, unlike ==.
        if (Float.compare(intType.confidence, confidence) != 0) return false;
        return value == intType.value;
    }

    @Override
    public int hashCode() {
        // Both 0.0 and -0.0 confidences hash to 0, because -0.0f != +0.0f is false; for confidence
        // 100 and value 7 this gives 31 * floatToIntBits(100f) + 7.
        int result = (confidence != +0.0f ? Float.floatToIntBits(confidence) : 0);
        result = 31 * result + value;
        return result;
    }

    /**
     * Converts this int to {@link BigDecimal} using {@link #value()}.
     *
     * @return {@link #value()} as a {@link BigDecimal}
     * @see BigDecimal#valueOf(long)
     */
    @NonNull
    public BigDecimal toBigDecimal() {
        return BigDecimal.valueOf(value);
    }

    @Override
    public String toString() {
        return "IntType{" +
                "confidence=" + confidence +
                ", value=" + value +
                '}';
    }

    /**
     * Returns raw int value.
     *
     * @return raw int representation of this object.
     */
    public int value() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(confidence);
        dest.writeInt(value);
    }

}
