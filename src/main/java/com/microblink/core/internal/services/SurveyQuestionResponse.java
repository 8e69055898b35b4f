/*
 * Gson-mapped survey question holding its text, type, multiple-answer flag, next question index
 * and nested SurveyAnswerResponse list, all exposed through read-only accessors.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

public final class SurveyQuestionResponse {

    @Nullable
    public List<SurveyAnswerResponse> answers() {
        return answers;
    }

    public boolean multipleAnswers() {
        return multipleAnswers;
    }

    /**
     * Primitive field, so this returns 0 when next_question_index is missing, unlike the nullable
     * index on each answer.
     */
    public int nextQuestionIndex() {
        return nextQuestionIndex;
    }

    public int serverId() {
        return serverId;
    }

    @Nullable
    public String text() {
        return text;
    }

    @Override
    @NonNull
    public String toString() {
        return "SurveyQuestionResponse{" +
                "serverId=" + serverId +
                ", text='" + text + '\'' +
                ", type='" + type + '\'' +
                ", multipleAnswers=" + multipleAnswers +
                ", nextQuestionIndex=" + nextQuestionIndex +
                ", answers=" + answers +
                '}';
    }

    @Nullable
    public String type() {
        return type;
    }

    @SerializedName("id")
    private int serverId;

    @SerializedName("question_text")
    private String text;

    @SerializedName("question_type")
    private String type;

    /**
     * Stays false when multiple_answers is absent.
     */
    @SerializedName("multiple_answers")
    private boolean multipleAnswers;

    @SerializedName("next_question_index")
    private int nextQuestionIndex;

    /**
     * Answers nested under the survey_answers key, or null when that key is absent.
     */
    @SerializedName("survey_answers")
    private List<SurveyAnswerResponse> answers;

}
