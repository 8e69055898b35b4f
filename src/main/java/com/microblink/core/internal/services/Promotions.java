/*
 * Holds a promotions response: Gson fills message and the four lists from the JSON keys named on
 * each field. code, duration, id, fields and raw are transient, so Gson neither reads nor writes
 * them, and callers set them after parsing through the chained setters. Each list getter returns
 * null when its key is absent from the JSON, so callers must check before iterating.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public final class Promotions {

    @SerializedName("message") private String message;
    @SerializedName("qualified") private List<QualifyingPromotion> qualified;
    @SerializedName("unqualified") private List<QualifyingPromotion> unqualified;
    @SerializedName("errors") private List<PromotionException> errors;
    /**
     * Read from the JSON key survey_qualified, not from a key named surveys.
     */
    @SerializedName("survey_qualified") private List<SurveyResponse> surveys;

    /**
     * Public and transient, so it sits outside Gson's view; it can be written directly or through
     * code(int), and it stays 0 until set.
     */
    public transient int code;
    public transient long duration;
    @Nullable public transient String id;
    @Nullable public transient Map<String, String> fields;
    @Nullable public transient String raw;

    @Nullable
    public String message() {
        return message;
    }

    @Nullable
    public List<QualifyingPromotion> qualified() {
        return qualified;
    }

    @Nullable
    public List<QualifyingPromotion> unqualified() {
        return unqualified;
    }

    @Nullable
    public List<PromotionException> errors() {
        return errors;
    }

    @Nullable
    public List<SurveyResponse> surveys() {
        return surveys;
    }

    public int code() {
        return code;
    }

    public long duration() {
        return duration;
    }

    @Nullable
    public String id() {
        return id;
    }

    @Nullable
    public Map<String, String> fields() {
        return fields;
    }

    @Nullable
    public String raw() {
        return raw;
    }

    /**
     * Each setter returns this, so call-side metadata can be attached in one chain after parsing,
     * e.g. p.code(200).id(x).
     */
    @NonNull
    public Promotions code(int code) {
        this.code = code;
        return this;
    }

    @NonNull
    public Promotions duration(long duration) {
        this.duration = duration;
        return this;
    }

    @NonNull
    public Promotions id(@NonNull String id) {
        this.id = id;
        return this;
    }

    @NonNull
    public Promotions fields(@NonNull Map<String, String> fields) {
        this.fields = fields;
        return this;
    }

    /**
     * Overwrites whatever message Gson read from the JSON; passing null clears it.
     */
    @NonNull
    public Promotions message(@Nullable String message) {
        this.message = message;
        return this;
    }

    @NonNull
    public Promotions raw(@Nullable String raw) {
        this.raw = raw;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out raw, so logging this object does not print that value.
        return "Promotions{" +
                "message='" + message + '\'' +
                ", qualified=" + qualified +
                ", unqualified=" + unqualified +
                ", errors=" + errors +
                ", surveys=" + surveys +
                ", code=" + code +
                ", duration=" + duration +
                ", id='" + id + '\'' +
                ", fields=" + fields +
                '}';
    }
}
