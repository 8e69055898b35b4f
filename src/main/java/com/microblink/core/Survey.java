/*
 * A survey record: a client user id, a numeric server id, a slug, a reward value, start and end
 * dates kept as plain strings, and a list of questions. Outside code makes one either through the
 * nested Builder or from a Parcel, and it crosses Android process boundaries as a Parcelable. The
 * dates and the reward stay unparsed strings; nothing here checks or converts them.
 */
package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.List;

@Keep
@SuppressWarnings({"WeakerAccess", "unused"})
public final class Survey implements Parcelable {
    @Nullable
    private final String clientUserId;
    private final int serverId;
    @Nullable
    private final String slug;
    @Nullable
    private final String rewardValue;
    @Nullable
    private final String startDate;
    @Nullable
    private final String endDate;
    @Nullable
    private final List<SurveyQuestion> questions;

    // Private, so outside code must call newBuilder().build(); the question list is kept by
    // reference, so changes to the builder's list after build show here.
    private Survey(@NonNull Builder builder) {
        this.clientUserId = builder.clientUserId;
        this.serverId = builder.serverId;
        this.slug = builder.slug;
        this.rewardValue = builder.rewardValue;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.questions = builder.questions;
    }

    // Reads fields in the order writeToParcel writes them: client user id, server id, slug,
    // reward, start date, end date, questions. A new field has to go at the same position on both
    // sides.
    public Survey(@NonNull Parcel in) {
        this.clientUserId = in.readString();
        this.serverId = in.readInt();
        this.slug = in.readString();
        this.rewardValue = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        //noinspection ConstantConditions
        this.questions = in.createTypedArrayList(SurveyQuestion.CREATOR);
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    public String clientUserId() {
        return clientUserId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String endDate() {
        return endDate;
    }

    @Nullable
    public List<SurveyQuestion> questions() {
        return questions;
    }

    @Nullable
    public String rewardValue() {
        return rewardValue;
    }

    // 0 when the builder never set it.
    public int serverId() {
        return serverId;
    }

    @Nullable
    public String slug() {
        return slug;
    }

    @Nullable
    public String startDate() {
        return startDate;
    }

    @Override
    public String toString() {
        return "Survey{" +
                "clientUserId='" + clientUserId + '\'' +
                ", serverId=" + serverId +
                ", slug='" + slug + '\'' +
                ", rewardValue='" + rewardValue + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", questions=" + questions +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientUserId);
        dest.writeInt(this.serverId);
        dest.writeString(this.slug);
        dest.writeString(this.rewardValue);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        // writeTypedList writes each SurveyQuestion through its own writeToParcel; the Parcel
        // constructor rebuilds them with SurveyQuestion.CREATOR.
        dest.writeTypedList(this.questions);
    }

    // Fields are public and may be set directly or through the chained setters; any left unset
    // stay null, and serverId stays 0.
    public static class Builder {
        @Nullable
        public String clientUserId;
        public int serverId;
        @Nullable
        public String slug;
        @Nullable
        public String rewardValue;
        @Nullable
        public String startDate;
        @Nullable
        public String endDate;
        @Nullable
        public List<SurveyQuestion> questions;

        @NonNull
        public Builder clientUserId(@Nullable String clientUserId) {
            this.clientUserId = clientUserId;
            return this;
        }

        @NonNull
        public Builder endDate(@Nullable String endDate) {
            this.endDate = endDate;
            return this;
        }

        @NonNull
        public Builder questions(@Nullable List<SurveyQuestion> questions) {
            this.questions = questions;
            return this;
        }

        @NonNull
        public Builder rewardValue(@Nullable String rewardValue) {
            this.rewardValue = rewardValue;
            return this;
        }

        @NonNull
        public Builder serverId(int serverId) {
            this.serverId = serverId;
            return this;
        }

        @NonNull
        public Builder slug(@Nullable String slug) {
            this.slug = slug;
            return this;
        }

        @NonNull
        public Builder startDate(@Nullable String startDate) {
            this.startDate = startDate;
            return this;
        }

        @NonNull
        public Survey build() {
            // No validation, and build can be called more than once; each call makes a new Survey
            // from the current field values, sharing the same question list.
            return new Survey(this);
        }

        @NonNull
        @Override
        public String toString() {
            return "Builder{" +
                    "clientUserId='" + clientUserId + '\'' +
                    ", serverId=" + serverId +
                    ", slug='" + slug + '\'' +
                    ", rewardValue='" + rewardValue + '\'' +
                    ", startDate='" + startDate + '\'' +
                    ", endDate='" + endDate + '\'' +
                    ", questions=" + questions +
                    '}';
        }
    }

    // The Android framework uses this to rebuild Survey instances and arrays from a Parcel.
    public static final Parcelable.Creator<Survey> CREATOR = new Parcelable.Creator<Survey>() {
        @Override
        public Survey createFromParcel(Parcel source) {
            return new Survey(source);
        }

        @Override
        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };
}
