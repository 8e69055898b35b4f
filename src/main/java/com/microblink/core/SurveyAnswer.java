/*
 * Answer to a survey question: its server id, its text and an optional index of the question to go
 * to next. It is made through the nested Builder, whose id field becomes serverId, and is
 * parcelled with the nullable next index written as a boxed value.
 */
package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

@SuppressWarnings("unused")
public final class SurveyAnswer implements Parcelable {
    @Nullable
    public final String text;
    /**
     * Filled from Builder.id, so the builder and the toString output call it id.
     */
    public final int serverId;
    @Nullable
    public final Integer nextQuestionIndex;

    public SurveyAnswer(@NonNull Builder builder) {
        this.serverId = builder.id;
        this.text = builder.text;
        this.nextQuestionIndex = builder.nextQuestionIndex;
    }

    public SurveyAnswer(@NonNull Parcel in) {
        this.serverId = in.readInt();
        this.text = in.readString();
        // Read back as a nullable value, so after a parcel round trip nextQuestionIndex may be
        // null.
        this.nextQuestionIndex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Returns a new Builder on each call, so builders are never shared.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * May be null, so callers must check before unboxing it.
     */
    public Integer nextQuestionIndex() {
        return nextQuestionIndex;
    }

    public int serverId() {
        return serverId;
    }

    @Nullable
    public String text() {
        return text;
    }

    @NonNull
    @Override
    public String toString() {
        return "SurveyAnswer{" +
                "id=" + serverId +
                ", text='" + text + '\'' +
                ", nextQuestionIndex=" + nextQuestionIndex +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.serverId);
        dest.writeString(this.text);
        // writeValue writes a type tag before the number and accepts null; writeInt would unbox
        // and throw NullPointerException on a null index. The readValue call in the Parcel
        // constructor must stay paired with it.
        dest.writeValue(this.nextQuestionIndex);
    }

    public static class Builder {
        /**
         * 0 if never set; build copies it into serverId.
         */
        public int id;
        @Nullable
        public String text;
        @Nullable
        public Integer nextQuestionIndex;

        /**
         * No checks are made; text and next index stay null if unset.
         */
        @NonNull
        public SurveyAnswer build() {
            return new SurveyAnswer(this);
        }

        @NonNull
        public Builder id(int id) {
            this.id = id;
            return this;
        }

        @NonNull
        public Builder nextQuestionIndex(@Nullable Integer nextQuestionIndex) {
            this.nextQuestionIndex = nextQuestionIndex;
            return this;
        }

        @NonNull
        public Builder text(@Nullable String text) {
            this.text = text;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "Builder{" +
                    "id=" + id +
                    ", text='" + text + '\'' +
                    ", nextQuestionIndex=" + nextQuestionIndex +
                    '}';
        }
    }

    public static final Parcelable.Creator<SurveyAnswer> CREATOR = new Creator<SurveyAnswer>() {
        @Override
        public SurveyAnswer createFromParcel(Parcel source) {
            return new SurveyAnswer(source);
        }

        @Override
        public SurveyAnswer[] newArray(int size) {
            return new SurveyAnswer[size];
        }
    };
}
