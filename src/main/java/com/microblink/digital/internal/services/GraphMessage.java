package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import annotations.Nullable2;

/**
 * Gson model for one Graph message. Every field may be null when the JSON leaves it out, and
 * date-times are kept as raw strings.
 */
public final class GraphMessage {

    @SerializedName("id")
    @Nullable2
    private String messageId;

    @SerializedName("createdDateTime")
    @Nullable2
    private String createdDateTime;

    @SerializedName("lastModifiedDateTime")
    @Nullable2
    private String lastModifiedDateTime;

    @SerializedName("receivedDateTime")
    @Nullable2
    private String receivedDateTime;

    @SerializedName("sentDateTime")
    @Nullable2
    private String sentDateTime;

    @SerializedName("internetMessageId")
    @Nullable2
    private String internetMessageId;

    @SerializedName("subject")
    @Nullable2
    private String subject;

    @SerializedName("bodyPreview")
    @Nullable2
    private String bodyPreview;

    @SerializedName("importance")
    @Nullable2
    private String importance;

    @SerializedName("body")
    @Nullable2
    private GraphMessageBody messageBody;

    @SerializedName("from")
    @Nullable2
    private EmailAccount from;

    @Nullable2
    public GraphMessageBody body() {
        return messageBody;
    }

    @Nullable2
    public String bodyPreview() {
        return bodyPreview;
    }

    @Nullable2
    public String createdDateTime() {
        return createdDateTime;
    }

    @Nullable2
    public EmailAccount from() {
        return from;
    }

    /**
     * Gives the sender address, or null when either the account or the address object is missing.
     */
    @Nullable2
    public String fromToString() {
        if (from != null) {
            EmailAddress emailAddress = from.emailAddress();
            if (emailAddress != null) {
                return emailAddress.address();
            }
        }
        return null;
    }

    @Nullable2
    public String id() {
        return messageId;
    }

    @Nullable2
    public String importance() {
        return importance;
    }

    @Nullable2
    public String internetMessageId() {
        return internetMessageId;
    }

    @Nullable2
    public String lastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    @Nullable2
    public String receivedDateTime() {
        return receivedDateTime;
    }

    @Nullable2
    public String sentDateTime() {
        return sentDateTime;
    }

    @Nullable2
    public String subject() {
        return subject;
    }

    @NonNull
    @Override
    public String toString() {
        return "GraphMessage{" +
                "id='" + messageId + '\'' +
                ", createdDateTime='" + createdDateTime + '\'' +
                ", lastModifiedDateTime='" + lastModifiedDateTime + '\'' +
                ", receivedDateTime='" + receivedDateTime + '\'' +
                ", sentDateTime='" + sentDateTime + '\'' +
                ", internetMessageId='" + internetMessageId + '\'' +
                ", subject='" + subject + '\'' +
                ", bodyPreview='" + bodyPreview + '\'' +
                ", importance='" + importance + '\'' +
                ", body=" + messageBody +
                ", from=" + from +
                '}';
    }

}
