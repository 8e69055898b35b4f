/*
 * Immutable campaign message, built from an API message with its integer type codes turned into
 * the Message enums, or rebuilt from a Parcel. Beyond the Message interface it carries start and
 * end times, used by isCampaignActive, and a maximum proximity in meters. writeToParcel and the
 * private Parcel constructor must read and write the same fields in the same order, storing both
 * enums by ordinal. Identity for equals and hashCode is the message id together with the campaign
 * id, so a copy read back from a Parcel equals the instance it was written from.
 */
package com.melmetro.sdk.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.melmetro.sdk.api.ShopBeaconSDKAPI;

public final class MessageParcelable implements Message, Parcelable {

    /**
     * Android uses this creator to rebuild instances; CampaignParcelable passes it to
     * readTypedList to restore its message list.
     */
    public static final Creator<MessageParcelable> CREATOR = new Creator<MessageParcelable>() {
        @Override
        public MessageParcelable createFromParcel(Parcel source) {
            return new MessageParcelable(source);
        }

        @Override
        public MessageParcelable[] newArray(int size) {
            return new MessageParcelable[size];
        }
    };
    private final MessageBackgroundType backgroundType;
    private final String campaignId;
    /**
     * Held as a double although the value comes from longValue; a double stores every integer up
     * to 2^53 exactly, far above current epoch-millisecond values.
     */
    private final double endTime;
    private final MessageForegroundType foregroundType;
    private final String foregroundDeepLink;
    /**
     * Copied from the API message and kept through parceling; readable through
     * getMaxProximityInMeters, which Message does not declare.
     */
    private final double maxProximityInMeters;
    private final String messageId;
    private final String notificationDeepLink;
    private final String notificationLogoImageUrl;
    private final String notificationOverlayImageUrl;
    private final String notificationOverlayText;
    private final String notificationText;
    private final String notificationTitle;
    private final String overlayImageUrl;
    private final String overlayLogoUrl;
    private final String overlayText;
    private final double startTime;
    private final String zoneQuery;

    /**
     * Copies every field from the API message; the API's logoImageUrl becomes overlayLogoUrl, and
     * both type codes go through the enum translators, so a missing or unknown code gets a
     * default.
     */
    public MessageParcelable(ShopBeaconSDKAPI.Message message) {
        this.campaignId = message.campaignId;
        this.messageId = message.messageId;
        this.backgroundType = MessageBackgroundType.translateBackgroundType(message.backgroundType);
        this.notificationTitle = message.notificationTitle;
        this.notificationText = message.notificationText;
        this.notificationDeepLink = message.notificationDeepLink;
        this.notificationLogoImageUrl = message.notificationLogoImageUrl;
        this.notificationOverlayImageUrl = message.notificationOverlayImageUrl;
        this.notificationOverlayText = message.notificationOverlayText;
        this.foregroundType = MessageForegroundType.translateForegroundType(message.foregroundType);
        this.overlayImageUrl = message.overlayImageUrl;
        this.overlayLogoUrl = message.logoImageUrl;
        this.overlayText = message.overlayText;
        this.foregroundDeepLink = message.foregroundDeepLink;
        this.maxProximityInMeters = message.maxProximityInMeters;
        this.zoneQuery = message.zoneQuery;
        // longValue unboxes start and end, so a null start or end throws NullPointerException; the
        // long is then widened to double.
        this.startTime = message.start.longValue();
        this.endTime = message.end.longValue();
    }

    /**
     * Private, so outside code gets instances only through the API constructor or CREATOR.
     */
    private MessageParcelable(Parcel parcel) {
        campaignId = parcel.readString();
        messageId = parcel.readString();
        // Looks the constant up by the ordinal writeToParcel stored. Adding, removing or
        // reordering MessageBackgroundType constants changes what an already-written parcel
        // decodes to. An ordinal past the end throws ArrayIndexOutOfBoundsException.
        backgroundType = MessageBackgroundType.values()[parcel.readInt()];
        notificationTitle = parcel.readString();
        notificationText = parcel.readString();
        notificationDeepLink = parcel.readString();
        notificationLogoImageUrl = parcel.readString();
        notificationOverlayImageUrl = parcel.readString();
        notificationOverlayText = parcel.readString();
        // Same ordinal lookup for MessageForegroundType, so it depends on that enum's constant
        // order in the same way.
        foregroundType = MessageForegroundType.values()[parcel.readInt()];
        overlayImageUrl = parcel.readString();
        overlayLogoUrl = parcel.readString();
        overlayText = parcel.readString();
        foregroundDeepLink = parcel.readString();
        maxProximityInMeters = parcel.readDouble();
        zoneQuery = parcel.readString();
        startTime = parcel.readDouble();
        endTime = parcel.readDouble();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only messageId and campaignId, each of which may be null, so two messages with
     * equal ids but different texts or times are equal. The exact class check rejects other
     * Message implementations.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MessageParcelable.class != o.getClass()) return false;

        MessageParcelable that = (MessageParcelable) o;

        if (messageId != null ? !messageId.equals(that.messageId) : that.messageId != null)
            return false;
        return campaignId != null ? campaignId.equals(that.campaignId) : that.campaignId == null;

    }

    @Override
    public MessageBackgroundType getBackgroundType() {
        return backgroundType;
    }

    @Override
    public String getCampaignId() {
        return campaignId;
    }

    public double getEndTime() {
        return endTime;
    }

    @Override
    public String getForegroundDeepLink() {
        return foregroundDeepLink;
    }

    @Override
    public MessageForegroundType getForegroundType() {
        return foregroundType;
    }

    public double getMaxProximityInMeters() {
        return maxProximityInMeters;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public String getNotificationDeepLink() {
        return notificationDeepLink;
    }

    @Override
    public String getNotificationLogoImageUrl() {
        return notificationLogoImageUrl;
    }

    @Override
    public String getNotificationOverlayImageUrl() {
        return notificationOverlayImageUrl;
    }

    @Override
    public String getNotificationOverlayText() {
        return notificationOverlayText;
    }

    @Override
    public String getNotificationText() {
        return notificationText;
    }

    @Override
    public String getNotificationTitle() {
        return notificationTitle;
    }

    @Override
    public String getOverlayImageUrl() {
        return overlayImageUrl;
    }

    @Override
    public String getOverlayLogoUrl() {
        return overlayLogoUrl;
    }

    @Override
    public String getOverlayText() {
        return overlayText;
    }


    public double getStartTime() {
        return startTime;
    }

    @Override
    public String getZoneQuery() {
        return zoneQuery;
    }

    /**
     * Built from the same two ids as equals, so equal messages hash alike; each null id
     * contributes 0, so two null ids give 0.
     */
    @Override
    public int hashCode() {
        int result = messageId != null ? messageId.hashCode() : 0;
        result = 31 * result + (campaignId != null ? campaignId.hashCode() : 0);
        return result;
    }

    /**
     * Strict window check against System.currentTimeMillis: with startTime 1000 and endTime 2000,
     * a current time of 1000 or 2000 gives false and 1500 gives true.
     */
    public boolean isCampaignActive() {
        double currentTime = System.currentTimeMillis();
        return  startTime < currentTime && currentTime < endTime;
    }


    /**
     * Includes only the message id, notification title and overlay text.
     */
    @Override
    public String toString() {
        return "MessageParcelable{" +
                "messageID='" + messageId + '\'' +
                ", notificationTitle='" + notificationTitle + '\'' +
                ", overlayText='" + overlayText + '\'' +
                '}';
    }

    /**
     * Must mirror the Parcel constructor field by field. Each enum is written as an int ordinal
     * and each number as a double, in the same slot the constructor reads it from.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campaignId);
        dest.writeString(messageId);
        // Stores the position of the constant, not the API code, so decoding depends on
        // declaration order rather than on translateBackgroundType.
        dest.writeInt(backgroundType.ordinal());
        dest.writeString(notificationTitle);
        dest.writeString(notificationText);
        dest.writeString(notificationDeepLink);
        dest.writeString(notificationLogoImageUrl);
        dest.writeString(notificationOverlayImageUrl);
        dest.writeString(notificationOverlayText);
        dest.writeInt(foregroundType.ordinal());
        dest.writeString(overlayImageUrl);
        dest.writeString(overlayLogoUrl);
        dest.writeString(overlayText);
        dest.writeString(foregroundDeepLink);
        // Proximity and both times travel as doubles, matching the readDouble calls that restore
        // them.
        dest.writeDouble(maxProximityInMeters);
        dest.writeString(zoneQuery);
        dest.writeDouble(startTime);
        dest.writeDouble(endTime);
    }
}
