/*
 * Holds one campaign's id, time window, type and message list. It is built either from an API
 * campaign plus already converted messages, or from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, with the messages travelling as a typed list of
 * MessageParcelable.
 */
package com.melmetro.sdk.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.melmetro.sdk.api.ShopBeaconSDKAPI;

import java.util.ArrayList;
import java.util.List;

public class CampaignParcelable implements Parcelable, Campaign {

    /**
     * Android uses this creator to rebuild a campaign from a Parcel.
     */
    public static final Creator<CampaignParcelable> CREATOR = new Creator<CampaignParcelable>() {
        @Override
        public CampaignParcelable createFromParcel(Parcel in) {
            return new CampaignParcelable(in);
        }

        @Override
        public CampaignParcelable[] newArray(int size) {
            return new CampaignParcelable[size];
        }
    };

    private final String campaignId;
    private final long end;
    /**
     * Starts empty so the Parcel constructor has a list to fill; the API constructor replaces it
     * with the caller's list reference.
     */
    private List<MessageParcelable> messages= new ArrayList<>();
    private final long start;
    private final int type;

    public CampaignParcelable(ShopBeaconSDKAPI.Campaign campaign, List<MessageParcelable> messages) {
        this.campaignId = campaign.campaignId;
        this.start = campaign.start;
        this.end = campaign.end;
        this.type = campaign.type;
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Matches on id, start, end and type only, so campaigns with different message lists can still
     * be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CampaignParcelable that = (CampaignParcelable) o;

        if (start != that.start) return false;
        if (end != that.end) return false;
        if (type != that.type) return false;
        return campaignId != null ? campaignId.equals(that.campaignId) : that.campaignId == null;

    }

    @Override
    public String getCampaignId() {
        return campaignId;
    }

    @Override
    public long getEndTime() {
        return end;
    }

    /**
     * Returns a fresh list widened to Message, so callers can change the list without touching
     * this campaign's list; the message objects themselves are shared.
     */
    @Override
    public List<Message> getMessages() {
        List<Message> messageList = new ArrayList<>();
        messageList.addAll(messages);
        return messageList;
    }

    @Override
    public long getStartTime() {
        return start;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Uses the same fields as equals; each long is folded to an int by XORing its high and low 32
     * bits.
     */
    @Override
    public int hashCode() {
        int result = campaignId != null ? campaignId.hashCode() : 0;
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + type;
        return result;
    }

    /**
     * Strictly inside the window: with start 1000 and end 2000, a current time of 1000 or 2000
     * gives false and 1500 gives true.
     */
    public boolean isCampaignActive() {
        long currentTime = System.currentTimeMillis();
        return  start < currentTime && end > currentTime;
    }

    /**
     * Order must match the Parcel constructor exactly; a swap misreads every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campaignId);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeInt(type);
        dest.writeTypedList(messages);
    }


    /**
     * Appends the parcelled messages into the list created by the field initializer.
     */
    public CampaignParcelable(Parcel parcel) {
        campaignId = parcel.readString();
        start = parcel.readLong();
        end = parcel.readLong();
        type = parcel.readInt();
        parcel.readTypedList(messages, MessageParcelable.CREATOR);
    }
}
