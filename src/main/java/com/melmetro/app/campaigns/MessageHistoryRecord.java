/*
 * Immutable record of a campaign message shown to the user, validated once in the constructor.
 * Construction fails for a null message type, a non-positive or future timestamp, or a null or
 * empty campaign, chain or location id. Department id and campaign type are stored without any
 * check.
 */
package com.melmetro.app.campaigns;

import android.text.TextUtils;

/**
 * MessageHistoryRecord represents a campaign message that was presented to the user
 * at a given point in time.
 */
public class MessageHistoryRecord {

    public enum MessageType {

        Overlay(10),
        Notification(20);

        private MessageType(int value) { this.value = value; }

        private int value;
        /**
         * Returns the numeric code given to each constant: 10 for Overlay, 20 for Notification.
         */
        public int getValue() { return value; }
    }

    public final long timestampMilliseconds;

    public long getTimestampMilliseconds() {
        return timestampMilliseconds;
    }

    public final MessageType messageType;

    public MessageType getMessageType() {
        return messageType;
    }

    public final int campaignType;

    public int getCampaignType() {
        return campaignType;
    }

    public final String campaignId;

    public String getCampaignId() {
        return campaignId;
    }

    public final String chainId;

    public String getChainId() {
        return chainId;
    }

    public final String locationId;

    public String getLocationId() {
        return locationId;
    }

    public final String departmentId;

    public String getDepartmentId() {
        return departmentId;
    }

    public MessageHistoryRecord(long timestampMilliseconds, MessageType messageType, int campaignType, String campaignId, String chainId, String locationId, String departmentId) {
        super();
        if (messageType == null) {
            throw new IllegalArgumentException("'messageType' cannot be null");
        }
        // Allows up to 100 ms past the current clock. With the clock at 1,000,000, a timestamp of
        // 1,000,100 is accepted, 1,000,101 is rejected, and 0 or any negative value always fails.
        if (timestampMilliseconds <= 0 || timestampMilliseconds > System.currentTimeMillis() + 100) {
            throw new IllegalArgumentException("'timestampMilliseconds' cannot be less than or equal to zero or in the future");
        }
        // TextUtils.isEmpty treats both null and "" as empty, so each id check covers both cases.
        if (TextUtils.isEmpty(campaignId)) {
            throw new IllegalArgumentException("'campaignId' cannot be null or empty");
        }
        if (TextUtils.isEmpty(chainId)) {
            throw new IllegalArgumentException("'chainId' cannot be null or empty");
        }
        if (TextUtils.isEmpty(locationId)) {
            throw new IllegalArgumentException("'locationId' cannot be null or empty");
        }

        this.timestampMilliseconds = timestampMilliseconds;
        this.messageType = messageType;
        this.campaignType = campaignType;
        this.campaignId = campaignId;
        this.chainId = chainId;
        this.locationId = locationId;
        // departmentId may be null or empty here, since it is the one id not validated above.
        this.departmentId = departmentId;
    }
}
