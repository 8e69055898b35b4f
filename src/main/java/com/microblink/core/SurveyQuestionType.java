/*
 * Names the two kinds of survey question, each paired with a string value, and maps incoming
 * strings onto them in parseFromValue. Inside a parcel a constant travels as its ordinal, and
 * CREATOR turns that int back into a constant through values().
 */
package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public enum SurveyQuestionType implements Parcelable
{
    MULTIPLE_CHOICE("multiple_choice"),
    OPEN_ENDED("");

    public final String value;

    SurveyQuestionType(String value)
    {
        this.value = value;
    }

    public static SurveyQuestionType[] allValues()
    {
        return new SurveyQuestionType[]{MULTIPLE_CHOICE, OPEN_ENDED};
    }

    public static SurveyQuestionType parseFromValue(@Nullable String value)
    {
        // Matching ignores case, so "MULTIPLE_CHOICE" also matches; any other string, null
        // included, falls back to OPEN_ENDED.
        if(SurveyQuestionType.MULTIPLE_CHOICE.value.equalsIgnoreCase(value))
        {
            return SurveyQuestionType.MULTIPLE_CHOICE;
        }
        else
        {
            return SurveyQuestionType.OPEN_ENDED;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<SurveyQuestionType> CREATOR = new Parcelable.Creator<SurveyQuestionType>() {
        public SurveyQuestionType createFromParcel(Parcel source) {
            // Indexes by ordinal, so reordering or inserting constants changes what existing
            // parcels decode to.
            return SurveyQuestionType.values()[source.readInt()];
        }

        public SurveyQuestionType[] newArray(int size) {
            return new SurveyQuestionType[size];
        }
    };
}
