/*
 * Gson model of a message body, holding its content string and its contentType label; both are
 * null when absent from the JSON, and toString prints the full content.
 */
package com.microblink.digital.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class GraphMessageBody {

    @SerializedName("contentType")
    @Nullable
    private String contentType;

    @SerializedName("content")
    @Nullable
    private String content;

    @Nullable
    public String content() {
        return content;
    }

    @Nullable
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
