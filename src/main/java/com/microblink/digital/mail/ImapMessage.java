/*
 * An immutable value holding one IMAP message's sender, received date, HTML body, numeric id and
 * subject. Instances are made through the nested Builder: its setters fill public fields, and
 * build passes the builder to the constructor, which copies each field through the builder's
 * static getters. Every field except messageId may be null, and messageId is 0 if it was never
 * set.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;


import java.util.Date;

public final class ImapMessage {

    @androidx.annotation.Nullable
    public final String from;

    @androidx.annotation.Nullable
    public final Date receivedDate;

    @androidx.annotation.Nullable
    public final String html;

    /**
     * A primitive, so an unset id reads as 0 rather than null.
     */
    public final long messageId;

    @androidx.annotation.Nullable
    public final String subject;

    /**
     * Values are copied at construction, so later setter calls on the builder don't change this
     * instance.
     */
    public ImapMessage(@NonNull ImapMessage.Builder builder) {
        from = Builder.getFrom(builder);
        receivedDate = Builder.getReceivedDate(builder);
        html = Builder.getHtml(builder);
        messageId = Builder.getMessageId(builder);
        subject = Builder.getSubject(builder);
    }

    @androidx.annotation.Nullable
    public Date getReceivedDate() {
        return receivedDate;
    }

    @androidx.annotation.Nullable
    public String getFrom() {
        return from;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public long getMessageId() {
        return messageId;
    }

    @androidx.annotation.Nullable
    public String getHtml() {
        return html;
    }

    @androidx.annotation.Nullable
    public String getSubject() {
        return subject;
    }

    @Override
    public String toString() {
        return "ImapMessage{" +
                "from='" + from + '\'' +
                ", receivedDate=" + receivedDate +
                ", html='" + html + '\'' +
                ", messageId=" + messageId +
                ", subject='" + subject + '\'' +
                '}';
    }

    /**
     * Each setter returns the same builder for chaining, and build can be called more than once to
     * make separate messages from the builder's current values.
     */
    public static final class Builder {

        @androidx.annotation.Nullable
        public String from;

        @androidx.annotation.Nullable
        public String html;

        @androidx.annotation.Nullable
        public Date receivedDate;

        public long messageId;

        @androidx.annotation.Nullable
        public String subject;

        @NonNull
        public ImapMessage.Builder setReceivedDate(@androidx.annotation.Nullable Date receivedDate) {
            this.receivedDate = receivedDate;
            return this;
        }

        @NonNull
        public Builder setFrom(@androidx.annotation.Nullable String from) {
            this.from = from;
            return this;
        }

        /**
         * These static getters are how the ImapMessage constructor reads the builder's values.
         */
        public static String getFrom(Builder builder) {
            return builder.from;
        }

        public static String getHtml(Builder builder) {
            return builder.html;
        }

        public static Date getReceivedDate(Builder builder) {
            return builder.receivedDate;
        }

        public static String getSubject(Builder builder) {
            return builder.subject;
        }

        @NonNull
        public Builder setHtml(@androidx.annotation.Nullable String html) {
            this.html = html;
            return this;
        }

        @NonNull
        @SuppressWarnings("UnusedReturnValue")
        public Builder setMessageId(long messageId) {
            this.messageId = messageId;
            return this;
        }

        public static long getMessageId(Builder builder) {
            return builder.messageId;
        }

        @NonNull
        public Builder setSubject(@androidx.annotation.Nullable String subject) {
            this.subject = subject;
            return this;
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "from='" + from + '\'' +
                    ", html='" + html + '\'' +
                    ", receivedDate=" + receivedDate +
                    ", messageId=" + messageId +
                    ", subject='" + subject + '\'' +
                    '}';
        }

        @NonNull
        public ImapMessage build() {
            // Fields left unset stay null, or 0 for the id.
            return new ImapMessage(this);
        }
    }
}
