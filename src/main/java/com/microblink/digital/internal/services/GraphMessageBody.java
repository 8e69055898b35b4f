package com.microblink.digital.internal.services;

import com.google.gson.annotations.SerializedName;

import annotations.Nullable2;

/**
 * Gson model of a message body; the content format depends on contentType.
 */
public final class GraphMessageBody {

    @SerializedName("contentType")
    @Nullable2
    private String contentType;

    @SerializedName("content")
    @Nullable2
    private String content;

    @Nullable2
    public String content() {
        return content;
    }

    @Nullable2
    public String contentType() {
        return contentType;
    }

    @Override
    public String toString() {
        return "GraphMessageBody{" +
                "contentType='" + contentType + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

}
