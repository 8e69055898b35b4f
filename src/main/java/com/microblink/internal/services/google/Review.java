/*
 * Holds one review entry that Gson fills from JSON by the @SerializedName keys; it is exposed
 * through read-only accessors and printed in full by toString.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Review {
    /**
     * Text fields stay null when their key is absent from the JSON.
     */
    @SerializedName("author_name")
    private String authorName;
    @SerializedName("author_url")
    private String authorUrl;
    @SerializedName("language")
    private String language;
    @SerializedName("profile_photo_url")
    private String profilePhotoUrl;
    @SerializedName("rating")
    private int rating;
    @SerializedName("relative_time_description")
    private String relativeTimeDesc;
    @SerializedName("text")
    private String text;
    /**
     * Kept as a long and returned unconverted; no time unit or epoch handling is applied here.
     */
    @SerializedName("time")
    private long time;

    public String authorName() {
        return authorName;
    }

    public String authorUrl() {
        return authorUrl;
    }

    public String language() {
        return language;
    }

    public String profilePhotoUrl() {
        return profilePhotoUrl;
    }

    public int rating() {
        return rating;
    }

    public String relativeTimeDesc() {
        return relativeTimeDesc;
    }

    public String text() {
        return text;
    }

    public long time() {
        return time;
    }

    @NonNull
    @Override
    public String toString() {
        // All eight fields appear, with strings in single quotes and numbers bare.
        return "Review{" +
                "authorName='" + authorName + '\'' +
                ", authorUrl='" + authorUrl + '\'' +
                ", language='" + language + '\'' +
                ", profilePhotoUrl='" + profilePhotoUrl + '\'' +
                ", rating=" + rating +
                ", relativeTimeDesc='" + relativeTimeDesc + '\'' +
                ", text='" + text + '\'' +
                ", time=" + time +
                '}';
    }
}
