package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.microblink.core.FloatType;
import com.microblink.core.IntType;
import com.microblink.core.StringType;

import androidx.annotation.Nullable;

/**
 * Reads and builds the typed value wrappers, with defaults for missing wrappers.
 */
public final class TypeValueUtils {

    // FloatType

    /**
     * @return confidence of {@link FloatType#confidence}, or default value -1f if {@code floatType} is null
     */
    public static float confidence(@Nullable FloatType floatType) {
        // -1 marks a confidence that is unknown because no value exists.
        return confidence(floatType, -1f);
    }

    /**
     * @return value of {@link FloatType#value}, or default value 0f if {@code floatType} is null
     */
    public static float value(@Nullable FloatType floatType) {
        // A missing float reads as 0, which callers cannot tell apart from a real zero.
        return value(floatType, 0f);
    }

    /**
     * @return confidence of {@link FloatType#confidence}, or {@code defaultValue} if {@code floatType} is null
     */
    public static float confidence(@Nullable FloatType floatType, float defaultValue) {
        return floatType != null ? floatType.confidence() : defaultValue;
    }

    /**
     * @return value of {@link FloatType#value}, or {@code defaultValue} if {@code floatType} is null
     */
    public static float value(@Nullable FloatType floatType, float defaultValue) {
        return floatType != null ? floatType.value() : defaultValue;
    }

    /**
     * @return {@link FloatType} from {@code floatValue} and {@code confidence}
     */
    @NonNull
    public static FloatType valueOf(float floatValue, float confidence) {
        return new FloatType(floatValue, confidence);
    }

    // IntType

    public static float confidence(@Nullable IntType intType) {
        // Confidence stays a float even for integer values.
        return confidence(intType, -1f);
    }

    public static int value(@Nullable IntType intType) {
        return value(intType, 0);
    }

    public static float confidence(@Nullable IntType intType, float defaultValue) {
        return intType != null ? intType.confidence() : defaultValue;
    }

    public static int value(@Nullable IntType intType, int defaultValue) {
        return intType != null ? intType.value() : defaultValue;
    }

    @NonNull
    public static IntType valueOf(int intValue, float confidence) {
        return new IntType(intValue, confidence);
    }

    // StringType

    public static float confidence(@Nullable StringType stringType) {
        return confidence(stringType, -1f);
    }

    @NonNull
    public static String value(@Nullable StringType stringType) {
        // Never returns null: a missing or empty string becomes "".
        return value(stringType, "");
    }

    @NonNull
    public static StringType valueOf(@NonNull String stringValue) {
        // A string built without a confidence gets 0, not -1.
        return valueOf(stringValue, 0f);
    }

    public static float confidence(@Nullable StringType stringType, float defaultValue) {
        return stringType != null ? stringType.confidence() : defaultValue;
    }

    @Nullable
    public static String value(@Nullable StringType stringType, @NonNull String defaultValue) {
        // Both a null wrapper and an empty or null inner value fall back to the default.
        final String value = stringType != null ? stringType.value() : null;
        return !StringUtils.isNullOrEmpty(value) ? value : defaultValue;
    }

    @NonNull
    public static StringType valueOf(@NonNull String stringValue, float confidence) {
        return new StringType(stringValue, confidence);
    }
}
