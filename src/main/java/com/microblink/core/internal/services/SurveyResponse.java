package com.microblink.core.internal.services;

import com.google.gson.annotations.SerializedName;

import annotations.Nullable2;

import java.util.List;

/**
 * Gson model of a survey. Dates are kept as raw strings and are not parsed.
 */
public final class SurveyResponse {

    @SerializedName("id")
    private int serverId;

    @SerializedName("slug")
    private String slug;

    @SerializedName("reward_value")
    private String rewardValue;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    /**
     * The JSON key is survey_combinations, not questions.
     */
    @SerializedName("survey_combinations")
    private List<SurveyQuestionResponse> questions;

    @Nullable2
    public String endDate() {
        return endDate;
    }

    @Nullable2
    public List<SurveyQuestionResponse> questions() {
        return questions;
    }

    @Nullable2
    public String rewardValue() {
        return rewardValue;
    }

    /**
     * Defaults to 0 when id is absent, because the field is a primitive.
     */
    public int serverId() {
        return serverId;
    }

    @Nullable2
    public String slug() {
        return slug;
    }

    @Nullable2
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
