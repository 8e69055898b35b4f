/*
 * Holds a campaign message, the zone that triggered it and the zone reading, as an immutable value
 * that can travel inside a Parcel or Intent. writeToParcel writes the three parts in the order
 * message, zone, reading, and the private Parcel constructor reads them back in that same order,
 * so the two must stay matched. equals and hashCode both use all three parts.
 */
package com.melmetro.sdk.campaign;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;

import com.melmetro.sdk.zone.MelmetroZoneDetector;
import com.melmetro.sdk.zone.Zone;
import com.melmetro.sdk.zone.ZoneParcelable;
import com.melmetro.sdk.zone.ZoneReading;

public class MessageEventParcelable implements MessageEvent, Parcelable {

    /**
     * Used by Android to rebuild instances from a Parcel; createFromParcel delegates to the
     * private constructor.
     */
    public static final Creator<MessageEventParcelable> CREATOR = new Creator<MessageEventParcelable>() {
        @Override
        public MessageEventParcelable createFromParcel(Parcel source) {
            return new MessageEventParcelable(source);
        }

        @Override
        public MessageEventParcelable[] newArray(int size) {
            return new MessageEventParcelable[size];
        }
    };

    private final MessageParcelable message;
    private final ZoneParcelable zone;
    private final MelmetroZoneDetector.MelmetroZoneReading zoneReading;

    private MessageEventParcelable(Parcel in) {
        this.message = in.readParcelable(MessageParcelable.class.getClassLoader());
        this.zone = in.readParcelable(ZoneParcelable.class.getClassLoader());
        this.zoneReading = in.readParcelable(ZoneReading.class.getClassLoader());
    }

    public MessageEventParcelable(MessageParcelable message, ZoneParcelable zone, MelmetroZoneDetector.MelmetroZoneReading zoneReading) {
        this.message = message;
        this.zone = zone;
        this.zoneReading = zoneReading;
    }

    @NonNull
    @Override
    public Message getCampaignMessage() {
        return message;
    }

    @NonNull
    @Override
    public Zone getZoneTriggered() {
        return zone;
    }

    @NonNull
    public ZoneReading getZoneReading() {
        return zoneReading;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageEventParcelable that = (MessageEventParcelable) o;

        // Equal only when the other object is of exactly this class and message, zone and reading
        // all compare equal.
        return message.equals(that.message) && zone.equals(that.zone) && zoneReading.equals(that.zoneReading);
    }

    @Override
    public int hashCode() {
        // Combines the three hashes with multiplier 31, consistent with equals, so equal events
        // hash alike.
        int result = message.hashCode();
        result = 31 * result + zone.hashCode();
        result = 31 * result + zoneReading.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor; each part is written with
        // flags 0.
        dest.writeParcelable(message, 0);
        dest.writeParcelable(zone, 0);
        dest.writeParcelable(zoneReading, 0);
    }
}
