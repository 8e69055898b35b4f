/*
 * Gson model of one message returned by the Graph message endpoints, mapping JSON keys to private
 * fields that are exposed through read-only getters. Nested objects hold the body
 * (GraphMessageBody) and the sender (EmailAccount wrapping EmailAddress). fromToString walks that
 * chain down to the bare address string. Any field whose key is missing stays null, so every
 * getter may return null.
 */
package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class GraphMessage {

    /**
     * The JSON key id is stored in messageId and read back through id().
     */
    @SerializedName("id")
    @Nullable
    private String messageId;

    /**
     * All timestamps are kept as the raw JSON strings; nothing in this class parses them into
     * dates.
     */
    @SerializedName("createdDateTime")
    @Nullable
    private String createdDateTime;

    @SerializedName("lastModifiedDateTime")
    @Nullable
    private String lastModifiedDateTime;

    @SerializedName("receivedDateTime")
    @Nullable
    private String receivedDateTime;

    @SerializedName("sentDateTime")
    @Nullable
    private String sentDateTime;

    @SerializedName("internetMessageId")
    @Nullable
    private String internetMessageId;

    @SerializedName("subject")
    @Nullable
    private String subject;

    @SerializedName("bodyPreview")
    @Nullable
    private String bodyPreview;

    @SerializedName("importance")
    @Nullable
    private String importance;

    /**
     * The full body object with its content type, kept apart from the plain bodyPreview string.
     */
    @SerializedName("body")
    @Nullable
    private GraphMessageBody messageBody;

    @SerializedName("from")
    @Nullable
    private EmailAccount from;

    @Nullable
    public GraphMessageBody body() {
        return messageBody;
    }

    @Nullable
    public String bodyPreview() {
        return bodyPreview;
    }

    @Nullable
    public String createdDateTime() {
        return createdDateTime;
    }

    @Nullable
    public EmailAccount from() {
        return from;
    }

    @Nullable
    public String fromToString() {
        // A missing from object, a missing nested emailAddress or a missing address each yield
        // null; only the address string is returned, never the display name.
        if (from != null) {
            EmailAddress emailAddress = from.emailAddress();
            if (emailAddress != null) {
                return emailAddress.address();
            }
        }
        return null;
    }

    @Nullable
    public String id() {
        return messageId;
    }

    @Nullable
    public String importance() {
        return importance;
    }

    @Nullable
    public String internetMessageId() {
        return internetMessageId;
    }

    @Nullable
    public String lastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    @Nullable
    public String receivedDateTime() {
        return receivedDateTime;
    }

    @Nullable
    public String sentDateTime() {
        return sentDateTime;
    }

    @Nullable
    public String subject() {
        return subject;
    }

    @NonNull
    @Override
    public String toString() {
        // The nested body and sender are printed through their own toString methods, so the full
        // body content appears in the output.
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
