/*
 * Holds one survey question as an immutable value: its position in the survey, its server id,
 * text, type, answer choices and whether several answers may be picked. Callers get a Builder from
 * newBuilder(), chain its setters, and build() hands it to the constructor that copies every
 * field. The question also travels between Android components as a Parcelable: writeToParcel and
 * the Parcel constructor handle the same fields in the same order, and CREATOR calls that
 * constructor.
 */
package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.List;

@Keep
public final class SurveyQuestion implements Parcelable
{
    /**
     * Android uses this to rebuild instances; createFromParcel delegates to the Parcel
     * constructor, so fields are read back in exactly the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<SurveyQuestion> CREATOR = new Parcelable.Creator<SurveyQuestion>() {
        public SurveyQuestion createFromParcel(Parcel source) {
            return new SurveyQuestion(source);
        }

        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };

    private final int myIndex;
    private final boolean isLastQuestion;
    private final int nextQuestionIndex;

    private final int serverId;
    private final String text;
    private final SurveyQuestionType type;
    private final List<SurveyAnswer> answers;
    private final boolean multipleAnswers;

    private final int totalNumberOfQuestions;

    /**
     * Mutable collector with public fields; each setter stores its argument and returns this so
     * calls chain, and build() performs no checks, so unset fields keep Java defaults (0, false,
     * null).
     */
    public static class Builder
    {
        public int myIndex;
        public boolean lastQuestion;
        public int nextQuestionIndex;

        public int serverId;
        public String text;
        public SurveyQuestionType type;
        public List<SurveyAnswer> answers;
        public boolean multipleAnswers;

        /**
         * Starts at 1 rather than 0, so a question built without calling
         * totalNumberOfQuestions(...) reports a survey of one question.
         */
        public int totalNumberOfQuestions = 1;

        @NonNull
        public Builder myIndex(int myIndex)
        {
            this.myIndex = myIndex;
            return this;
        }

        @NonNull
        public Builder lastQuestion(boolean lastQuestion)
        {
            this.lastQuestion = lastQuestion;
            return this;
        }

        @NonNull
        public Builder nextQuestionIndex(int nextQuestionIndex)
        {
            this.nextQuestionIndex = nextQuestionIndex;
            return this;
        }


        @NonNull
        public Builder serverId(int serverId)
        {
            this.serverId = serverId;
            return this;
        }

        @NonNull
        public Builder text(@Nullable String text)
        {
            this.text = text;
            return this;
        }

        @NonNull
        public Builder type(@NonNull SurveyQuestionType type)
        {
            this.type = type;
            return this;
        }

        @NonNull
        public Builder answers(@Nullable List<SurveyAnswer> answers)
        {
            this.answers = answers;
            return this;
        }

        @NonNull
        public Builder multipleAnswers(boolean multipleAnswers)
        {
            this.multipleAnswers = multipleAnswers;
            return this;
        }

        public Builder totalNumberOfQuestions(int totalNumberOfQuestions)
        {
            this.totalNumberOfQuestions = totalNumberOfQuestions;
            return this;
        }

        @NonNull
        public SurveyQuestion build()
        {
            return new SurveyQuestion(this);
        }

        @Override
        public String toString()
        {
            return "Builder{" +
                    "myIndex=" + myIndex +
                    ", isLastQuestion=" + lastQuestion +
                    ", nextQuestionIndex=" + nextQuestionIndex +
                    ", serverId=" + serverId +
                    ", text='" + text + '\'' +
                    ", type=" + type +
                    ", answers=" + answers +
                    ", multipleAnswers=" + multipleAnswers +
                    ", totalNumberOfQuestions=" + totalNumberOfQuestions +
                    '}';
        }
    }

    /**
     * Takes a snapshot of the builder's values, so the same builder can be changed and built again
     * without altering questions already built.
     */
    public SurveyQuestion(@NonNull Builder builder) {
        myIndex = builder.myIndex;
        isLastQuestion = builder.lastQuestion;
        nextQuestionIndex = builder.nextQuestionIndex;

        serverId = builder.serverId;
        text = builder.text;
        type = builder.type;
        // The list reference is stored as is, not copied, so changes made to that list after
        // build() show through answers().
        answers = builder.answers;
        multipleAnswers = builder.multipleAnswers;

        totalNumberOfQuestions = builder.totalNumberOfQuestions;
    }

    public int myIndex()
    {
        return myIndex;
    }

    public int nextQuestionIndex()
    {
        return nextQuestionIndex;
    }

    public int serverId() {
        return serverId;
    }

    @Nullable
    public String text() {
        return text;
    }

    /**
     * Nullable because build() never checks that type(...) was called, and a parcel written with a
     * null type reads back as null.
     */
    @Nullable
    public SurveyQuestionType type() {
        return type;
    }

    @Nullable
    public List<SurveyAnswer> answers() {
        return answers;
    }

    public boolean lastQuestion()
    {
        return isLastQuestion;
    }

    public boolean multipleAnswers() {
        return multipleAnswers;
    }

    public int totalNumberOfQuestions()
    {
        return totalNumberOfQuestions;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "SurveyQuestion{" +
                "myIndex=" + myIndex +
                ", isLastQuestion=" + isLastQuestion +
                ", nextQuestionIndex=" + nextQuestionIndex +
                ", serverId=" + serverId +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", answers=" + answers +
                ", multipleAnswers=" + multipleAnswers +
                ", totalNumberOfQuestions=" + totalNumberOfQuestions +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor: adding, removing or
        // reordering a write without the matching read shifts every later field.
        dest.writeInt(myIndex);
        // Booleans go out as a single byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte((byte)(isLastQuestion ? 1 : 0));
        dest.writeInt(nextQuestionIndex);

        dest.writeInt(serverId);
        dest.writeString(text);
        dest.writeParcelable(type, flags);
        // A null list is written as a length of -1, which createTypedArrayList turns back into
        // null, so a missing answer list stays missing after the round trip.
        dest.writeTypedList(answers);
        dest.writeByte((byte) (multipleAnswers ? 1 : 0));
        dest.writeInt(totalNumberOfQuestions);
    }

    public SurveyQuestion(@NonNull Parcel in) {
        myIndex = in.readInt();
        isLastQuestion = in.readByte() != 0;
        nextQuestionIndex = in.readInt();

        serverId = in.readInt();
        text = in.readString();
        // The enum's own class loader is passed so the class name stored by writeParcelable
        // resolves to SurveyQuestionType's CREATOR.
        type = in.readParcelable(SurveyQuestionType.class.getClassLoader());
        answers = in.createTypedArrayList(SurveyAnswer.CREATOR);
        multipleAnswers = in.readByte() != 0;

        totalNumberOfQuestions = in.readInt();
    }
}
