/*
 * Gson-mapped answer to a survey question, read through plain accessors, with JSON keys taken from
 * the SerializedName annotations.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class SurveyAnswerResponse {

    @Nullable
    public Integer nextQuestionIndex() {
        return nextQuestionIndex;
    }

    public int serverId() {
        return serverId;
    }

    @SerializedName("id")
    private int serverId;

    @SerializedName("answer_text")
    private String text;

    @Nullable
    public String text() {
        return text;
    }

    /**
     * Boxed so that a missing or null next_question_index stays null instead of becoming 0.
     */
    @SerializedName("next_question_index")
    private Integer nextQuestionIndex;

    @Override
    @NonNull
    public String toString() {
        return "SurveyAnswerResponse{" +
                "serverId=" + serverId +
                ", text='" + text + '\'' +
                ", nextQuestionIndex=" + nextQuestionIndex +
                '}';
    }
}
