/*
 * Gson-mapped survey with its identifier, slug, reward value, start and end dates and question
 * list. Every accessor except the int serverId may return null.
 */
package com.microblink.core.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

public final class SurveyResponse {

    @SerializedName("id")
    private int serverId;

    @SerializedName("slug")
    private String slug;

    @SerializedName("reward_value")
    private String rewardValue;

    /**
     * The dates and the reward value are kept as raw JSON strings, and nothing here parses or
     * validates them.
     */
    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    /**
     * Questions come from the survey_combinations key, and the field stays null when that key is
     * absent.
     */
    @SerializedName("survey_combinations")
    private List<SurveyQuestionResponse> questions;

    @Nullable
    public String endDate() {
        return endDate;
    }

    @Nullable
    public List<SurveyQuestionResponse> questions() {
        return questions;
    }

    @Nullable
    public String rewardValue() {
        return rewardValue;
    }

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
        return "SurveyResponse{" +
                "serverId=" + serverId +
                ", slug='" + slug + '\'' +
                ", rewardValue='" + rewardValue + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", questions=" + questions +
                '}';
    }
}
