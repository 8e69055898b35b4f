/*
 * Carries a reply to a survey question: the ids of the selected answers and any free text. A
 * Builder gathers the values, and build() passes it to the constructor, which copies both
 * references into public final fields that the getters also return.
 */
package com.microblink.core;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class SurveyResponse
{
    public final List<Integer> answersSelected;
    public final String freeText;

    public SurveyResponse(@NonNull Builder builder) {
        answersSelected = builder.answersSelected;
        freeText = builder.freeText;
    }

    public static class Builder
    {
        public List<Integer> answersSelected;
        public String freeText;

        @NonNull
        public Builder answersSelected(@NonNull List<Integer> answersSelected) {
            this.answersSelected = answersSelected;
            return this;
        }

        /**
         * Keeps only each answer's serverId(), in list order, in a new list; for answers with
         * serverId 7 and 12 the stored list is [7, 12]. This setter and answersSelected(...) write
         * the same field, so whichever runs last wins.
         */
        public Builder surveyAnswersSelected(@NonNull List<SurveyAnswer> answersSelected) {
            List<Integer> answersSelectedIds = new ArrayList<Integer>();
            for (SurveyAnswer surveyAnswer : answersSelected) {
                answersSelectedIds.add(surveyAnswer.serverId());
            }
            this.answersSelected = answersSelectedIds;
            return this;
        }

        @NonNull
        public Builder freeText(@NonNull String freeText) {
            this.freeText = freeText;
            return this;
        }

        public SurveyResponse build() {
            return new SurveyResponse(this);
        }

        @NonNull
        @Override
        public String toString() {
            return "Builder{" +
                    "answersSelected=" + answersSelected +
                    ", freeText='" + freeText + '\'' +
                    '}';
        }
    }

    @Nullable
    public List<Integer> answersSelected() {
        return answersSelected;
    }

    @Nullable
    public String freeText() {
        return freeText;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    @Override
    public String toString() {
        return "SurveyResponse{" +
                "answersSelected=" + answersSelected +
                ", freeText='" + freeText + '\'' +
                '}';
    }
}
