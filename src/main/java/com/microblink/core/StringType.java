/*
 * Wraps text that may be null together with a confidence score that defaults to 100, and carries
 * both across processes as a Parcelable. Equality and hashing look only at the text, so two
 * instances with the same value but different confidences are equal.
 */
package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * String type.
 */
@Keep
final public class StringType implements Parcelable {
    public static final float DEFAULT_CONFIDENCE = 100f;

    @NonNull
    public static final StringType EMPTY = new StringType(null, DEFAULT_CONFIDENCE);

    private float confidence = DEFAULT_CONFIDENCE;

    @Nullable
    private final String value;

    /**
     * Constructor.
     *
     * @param value text value <br>
     */
    public StringType(@Nullable String value) {
        // Confidence keeps its field default of 100.
        this.value = value;
    }

    /**
     * Constructor.
     *
     * @param value text value <br>
     * @param confidence confidence score
     */
    public StringType(@Nullable String value, float confidence) {
        this.confidence = confidence;
        this.value = value;
    }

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
        StringType that = (StringType) o;
        // Confidence is ignored: StringType("a", 40) equals StringType("a"), and hashCode below
        // keeps that contract by hashing only the value.
        return Objects.equals(value, that.value);
    }

    /**
     * Does StringType have a non-empty content
     */
    public boolean has() {
        // An empty string counts as absent, the same as null.
        return value != null && !value.isEmpty();
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "StringType{" +
                "confidence=" + confidence +
                ", value='" + value + '\'' +
                '}';
    }

    /** Returns actual value. */
    @Nullable
    public String value() {
        return value;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Confidence first, then value; the Parcel constructor reads them in this order.
        dest.writeFloat(confidence);
        dest.writeString(value);
    }

    public StringType(@NonNull Parcel in) {
        confidence = in.readFloat();
        value = in.readString();
    }

    public static final Parcelable.Creator<StringType> CREATOR = new Creator<StringType>() {
        @Override
        public StringType createFromParcel(Parcel source) {
            return new StringType(source);
        }

        @Override
        public StringType[] newArray(int size) {
            return new StringType[size];
        }
    };
}
