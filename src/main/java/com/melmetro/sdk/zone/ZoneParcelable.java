/*
 * Holds one zone's id, parent id, type, sorted attributes, actions and triggers in final fields,
 * and lets them pass through an Android Parcel. Two constructors build it from the API zone models
 * and turn null strings into "" and null collections into empty ones. The private Parcel
 * constructor rebuilds it by reading fields in exactly the order writeToParcel writes them. All
 * the beacon getters go through one lookup, which follows the first "detect" action's trigger id
 * to a matching melmetro_beacon trigger. The nested action and trigger classes parcel themselves
 * the same way, and the trigger class uses the static sentinel helpers to carry missing numbers.
 */
package com.melmetro.sdk.zone;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.melmetro.sdk.api.ShopBeaconSDKAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Zones compare, hash, equal and print by zoneId alone, so two instances with the same id but
 * different triggers count as one zone in sets, maps and sorted collections.
 */
public class ZoneParcelable implements Zone, Parcelable, Comparable<ZoneParcelable> {

    /**
     * Parcelable requires this static field under this exact name; Android uses it to rebuild
     * instances through the private Parcel constructor.
     */
    public static final Creator<ZoneParcelable> CREATOR = new Creator<ZoneParcelable>() {
        public ZoneParcelable createFromParcel(Parcel source) {
            return new ZoneParcelable(source);
        }

        public ZoneParcelable[] newArray(int size) {
            return new ZoneParcelable[size];
        }
    };
    /**
     * When built from the API models this is never null, because null becomes "", so compareTo,
     * equals and hashCode can dereference it.
     */
    private final String zoneId;
    private final String parentZoneId;
    private final String zoneType;
    /**
     * The TreeMap keeps attributes sorted by key, and because it is built from the source map,
     * later changes to that map don't reach this zone.
     */
    private final TreeMap<String, String> attributes;
    private final ArrayList<ActionParcelable> actions;
    private final ArrayList<TriggerParcelable> triggers;

    public ZoneParcelable(ShopBeaconSDKAPI.ZoneV2 zone) {
        zoneId = zone.zoneId == null ? "" : zone.zoneId;
        parentZoneId = zone.parentZoneId == null ? "" : zone.parentZoneId;
        zoneType = zone.type == null ? "" : zone.type;

        // Attributes
        if (zone.attributes != null) {
            attributes = new TreeMap<>(zone.attributes);
        } else {
            attributes = new TreeMap<>();
        }

        // Actions
        actions = new ArrayList<>();
        if (zone.actions != null) {
            for (ShopBeaconSDKAPI.Action action : zone.actions) {
                // Actions keep their API order, which matters because the beacon lookup takes the
                // first "detect" action.
                actions.add(new ActionParcelable(action));
            }
        }

        // Triggers
        triggers = new ArrayList<>();
        if (zone.triggers != null) {
            for (ShopBeaconSDKAPI.Trigger trigger : zone.triggers) {
                // Trigger order matters as well: when several triggers match in the beacon lookup,
                // the last one wins.
                triggers.add(new TriggerParcelable(trigger));
            }
        }
    }

    /**
     * Builds a zone from the older zone model, whose detection devices stand where triggers do
     * now: each "btle" device becomes a melmetro_beacon trigger with a "detect" action on it, so
     * the beacon getters below and getBleDetectionDevice find it.
     */
    public ZoneParcelable(ShopBeaconSDKAPI.Zone zone) {
        zoneId = zone.zoneId == null ? "" : zone.zoneId;
        parentZoneId = zone.parentZoneId == null ? "" : zone.parentZoneId;
        zoneType = zone.type == null ? "" : zone.type;
        attributes = (zone.attributes != null) ? new TreeMap<>(zone.attributes) : new TreeMap<String, String>();
        actions = new ArrayList<>();
        triggers = new ArrayList<>();
        if (zone.detectionDevices != null) {
            int index = 0;
            for (ShopBeaconSDKAPI.DetectionDevice device : zone.detectionDevices) {
                // Devices of other types are skipped without advancing index, so btle trigger ids
                // run 0, 1, 2 with no gaps.
                if (!"btle".equals(device.type)) {
                    continue;
                }
                ShopBeaconSDKAPI.Trigger trigger = new ShopBeaconSDKAPI.Trigger();
                // For example, zone "z7" with two btle devices gives "z7:btle:0" and then
                // "z7:btle:1"; zoneId was already made non-null above.
                trigger.triggerId = zoneId + ":btle:" + index++;
                trigger.type = ShopBeaconSDKAPI.TRIGGER_TYPE_MELMETRO_BEACON;
                trigger.beaconId = device.btleId;
                trigger.beaconData = device.btleDatas;
                trigger.signalRanges = device.signalRanges;
                triggers.add(new TriggerParcelable(trigger));
                // Only the first btle device gets a detect action, since for every later one
                // actions is no longer empty, so only the first btle trigger is named by an
                // action.
                if (actions.isEmpty()) {
                    ShopBeaconSDKAPI.Action detect = new ShopBeaconSDKAPI.Action();
                    detect.type = ShopBeaconSDKAPI.ACTION_DETECT;
                    detect.triggerId = trigger.triggerId;
                    actions.add(new ActionParcelable(detect));
                }
            }
        }
    }

    /**
     * The zone's beacon detect trigger (its BLE detection device), or null when it has none.
     */
    public TriggerParcelable getBleDetectionDevice() {
        return getMelmetroBeaconDetectTrigger();
    }

    /**
     * Ordering agrees with equals because both use zoneId, e.g. "a" before "b"; a null argument
     * throws NullPointerException.
     */
    public int compareTo(ZoneParcelable another) {
        return this.zoneId.compareTo(another.zoneId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (!(o instanceof ZoneParcelable)) {
            return false;
        }

        // Equality goes by zoneId, as hashCode does, so this must change together with
        // hashCode.
        if (this.zoneId.equals(((ZoneParcelable) o).zoneId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the live list rather than a copy, so a change made through it alters this zone's
     * actions and what the beacon lookup finds.
     */
    public ArrayList<ActionParcelable> getActions() {
        return actions;
    }

    @Override
    public Object getAttribute(String attribute) {
        // A missing key gives null; a null key makes TreeMap.get throw NullPointerException under
        // natural ordering.
        return attributes.get(attribute);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    @NonNull
    public String getParentZoneId() {
        return parentZoneId;
    }

    /**
     * Uses the first action of type "detect". If there is none, triggerId stays null and nothing
     * matches, so null is returned. A match must also have type "melmetro_beacon". If several
     * triggers match, the last one in the list wins.
     */
    private TriggerParcelable getMelmetroBeaconDetectTrigger() {
        String triggerId = null;

        for (ActionParcelable action : this.actions) {
            if ("detect".equals(action.getType())) {
                triggerId = action.getTriggerId();
                break;
            }
        }

        TriggerParcelable beaconTrigger = null;

        for (TriggerParcelable trigger : this.triggers) {
            if (trigger.getTriggerId().equals(triggerId) &&
                    "melmetro_beacon".equals(trigger.getType())) {
                beaconTrigger = trigger;
            }
        }

        return beaconTrigger;
    }

    /**
     * Null means no beacon trigger was found, which callers can tell apart from a trigger with no
     * data (an empty, read-only list).
     */
    public List<String> getMelmetroBeaconBtleData() {
        TriggerParcelable trigger = getMelmetroBeaconDetectTrigger();
        List<String> btleData = null;

        if (trigger != null) {
            btleData = trigger.getBtleDatas();
        }

        return btleData;
    }

    /**
     * Null both when no beacon trigger is found and when the found trigger has no beaconId.
     */
    public Long getMelmetroBeaconId() {
        TriggerParcelable trigger = getMelmetroBeaconDetectTrigger();
        Long beaconId = null;

        if (trigger != null) {
            beaconId = trigger.getBeaconId();
        }

        return beaconId;
    }

    /**
     * Keys are signal strengths and values are distances, in ascending strength order from the
     * trigger's TreeMap; null when no beacon trigger is found.
     */
    public Map<Integer, Integer> getMelmetroBeaconSignalDistanceMap() {
        TriggerParcelable trigger = getMelmetroBeaconDetectTrigger();
        Map<Integer, Integer> signalDistanceMap = null;

        if (trigger != null) {
            signalDistanceMap = trigger.getSignalDistanceMap();
        }

        return signalDistanceMap;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    @NonNull
    public String getZoneId() {
        return zoneId;
    }

    @NonNull
    public String getZoneType() {
        return zoneType;
    }

    @Override
    public int hashCode() {
        return this.zoneId.hashCode();
    }

    @Override
    public String toString() {
        return this.zoneId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format, and the Parcel constructor reads the same six
        // fields in the same order, so a change here must be made there too.
        dest.writeString(this.zoneId);
        dest.writeString(this.parentZoneId);
        dest.writeString(this.zoneType);
        // The other side reads this back with readHashMap(null), a null class loader, which is
        // enough for String keys and values.
        dest.writeMap(this.attributes);
        dest.writeTypedList(this.actions);
        dest.writeTypedList(this.triggers);
    }

    private ZoneParcelable(Parcel in) {

        // Reads fields in writeToParcel's order: three strings, then the attributes map, which
        // comes back as a HashMap and is copied into a TreeMap to get key order back, then the two
        // typed lists.
        this.zoneId = in.readString();
        this.parentZoneId = in.readString();
        this.zoneType = in.readString();

        //noinspection unchecked
        this.attributes = new TreeMap<>(in.readHashMap(null));

        // createTypedArrayList pairs with writeTypedList and builds each element through the
        // nested class's CREATOR.
        this.actions = in.createTypedArrayList(ActionParcelable.CREATOR);
        this.triggers = in.createTypedArrayList(TriggerParcelable.CREATOR);
    }

    @Override
    public ArrayList<TriggerParcelable> getTriggers() {
        return triggers;
    }

    /**
     * Reverses writeNullableDouble: Double.MIN_VALUE reads back as null, and any other value is
     * boxed as is.
     */
    private static Double readNullableDouble(Parcel parcel) {
        Double value = parcel.readDouble();

        if (value == Double.MIN_VALUE) {
            value = null;
        }

        return value;
    }

    /**
     * A real value equal to Integer.MIN_VALUE also reads back as null, because it matches the
     * sentinel.
     */
    private static Integer readNullableInteger(Parcel parcel) {
        Integer value = parcel.readInt();

        if (value == Integer.MIN_VALUE) {
            value = null;
        }

        return value;
    }

    private static Long readNullableLong(Parcel parcel) {
        Long value = parcel.readLong();

        if (value == Long.MIN_VALUE) {
            value = null;
        }

        return value;
    }

    /**
     * Parcel has no nullable primitive, so null is written as Double.MIN_VALUE; the writer and
     * readNullableDouble must use the same sentinel.
     */
    private static void writeNullableDouble(Parcel dest, Double value) {
        if (value == null) {
            dest.writeDouble(Double.MIN_VALUE);
        } else {
            dest.writeDouble(value);
        }
    }

    /**
     * Same scheme for Integer, with Integer.MIN_VALUE as the sentinel read by readNullableInteger.
     */
    private static void writeNullableInteger(Parcel dest, Integer value) {
        if (value == null) {
            dest.writeInt(Integer.MIN_VALUE);
        } else {
            dest.writeInt(value);
        }
    }

    /**
     * Same scheme for Long, with Long.MIN_VALUE as the sentinel read by readNullableLong.
     */
    private static void writeNullableLong(Parcel dest, Long value) {
        if (value == null) {
            dest.writeLong(Long.MIN_VALUE);
        } else {
            dest.writeLong(value);
        }
    }

    /**
     * One zone action: its type, the trigger id it points to and a list of trigger ids it applies
     * to; nulls from the API become "" or an empty list.
     */
    public static class ActionParcelable implements Parcelable {

        public static final Creator<ActionParcelable> CREATOR = new Creator<ActionParcelable>() {
            public ActionParcelable createFromParcel(Parcel source) {
                return new ActionParcelable(source);
            }

            public ActionParcelable[] newArray(int size) {
                return new ActionParcelable[size];
            }
        };
        private final String type;
        private final String triggerId;
        private final ArrayList<String> appliesToTriggers;

        public ActionParcelable(ShopBeaconSDKAPI.Action action) {
            type = action.type == null ? "" : action.type;
            triggerId = action.triggerId == null ? "" : action.triggerId;
            // The API's list is kept by reference, and getAppliesToTriggers only wraps it in a
            // read-only view.
            appliesToTriggers = action.appliesToTriggers == null ?
                    new ArrayList<String>() : action.appliesToTriggers;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public List<String> getAppliesToTriggers() {
            return Collections.unmodifiableList(appliesToTriggers);
        }

        public String getTriggerId() {
            return triggerId;
        }

        public String getType() {
            return type;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order must match the Parcel constructor below.
            dest.writeString(this.type);
            dest.writeString(this.triggerId);
            dest.writeStringList(this.appliesToTriggers);
        }

        public ActionParcelable(Parcel in) {
            this.type = in.readString();
            this.triggerId = in.readString();

            this.appliesToTriggers = new ArrayList<>();
            // readStringList fills a list it is given, so the list is created first.
            in.readStringList(this.appliesToTriggers);
        }
    }

    /**
     * Holds a trigger's id and type, optional latitude, longitude and radius, beacon id, data and
     * signal ranges, and child trigger ids; boxed numbers stay null when absent.
     */
    public static class TriggerParcelable implements Parcelable {

        public static final Creator<TriggerParcelable> CREATOR = new Creator<TriggerParcelable>() {
            public TriggerParcelable createFromParcel(Parcel source) {
                return new TriggerParcelable(source);
            }

            public TriggerParcelable[] newArray(int size) {
                return new TriggerParcelable[size];
            }
        };
        private final String triggerId;
        private final String type;
        private final Double latitude;
        private final Double longitude;
        private final Integer radius;
        private final Long beaconId;
        private final ArrayList<String> btleDatas;
        private final ArrayList<String> triggers;
        /**
         * A TreeMap keyed by signal strength, so iteration runs from the lowest key to the
         * highest.
         */
        private final TreeMap<Integer, Integer> signalDistanceMap;

        public TriggerParcelable(ShopBeaconSDKAPI.Trigger trigger) {
            triggerId = trigger.triggerId == null ? "" : trigger.triggerId;
            type = trigger.type == null ? "" : trigger.type;
            latitude = trigger.latitude;
            longitude = trigger.longitude;
            radius = trigger.radius;
            beaconId = trigger.beaconId;
            btleDatas = trigger.beaconData == null ? new ArrayList<String>() : trigger.beaconData;
            triggers = trigger.triggers == null ? new ArrayList<String>() : trigger.triggers;
            signalDistanceMap = new TreeMap<>();

            if (trigger.signalRanges != null) {
                for (ShopBeaconSDKAPI.SignalRangePoint srp : trigger.signalRanges) {
                    // Both values pass through intValue(), and a null strength or distance throws
                    // NullPointerException; a repeated strength overwrites, e.g. points (-70, 2)
                    // then (-70, 3) leave -70 mapped to 3.
                    signalDistanceMap.put(srp.signalStrength.intValue(), srp.distance.intValue());
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Long getBeaconId() {
            return beaconId;
        }

        public List<String> getBtleDatas() {
            return Collections.unmodifiableList(btleDatas);
        }

        /** The beacon id under its detection-device name (beacon ids fit in an int). */
        public Integer getBtleId() {
            // Null stays null rather than being unboxed.
            return beaconId == null ? null : beaconId.intValue();
        }

        /** The beacon data hashes under their detection-device name. */
        public List<String> getBtleData() {
            return getBtleDatas();
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public Integer getRadius() {
            return radius;
        }

        public Map<Integer, Integer> getSignalDistanceMap() {
            return Collections.unmodifiableMap(signalDistanceMap);
        }

        public String getTriggerId() {
            return triggerId;
        }

        public List<String> getTriggers() {
            return Collections.unmodifiableList(triggers);
        }

        public String getType() {
            return type;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.triggerId);
            dest.writeString(this.type);

            // Each nullable number goes through its sentinel helper so the reader gets null back
            // for a missing value.
            ZoneParcelable.writeNullableDouble(dest, this.latitude);

            ZoneParcelable.writeNullableDouble(dest, this.longitude);

            ZoneParcelable.writeNullableInteger(dest, this.radius);

            ZoneParcelable.writeNullableLong(dest, this.beaconId);

            dest.writeStringList(this.btleDatas);
            dest.writeStringList(this.triggers);
            // The TreeMap goes in as a Serializable and is cast back on read, so its sorted type
            // survives.
            dest.writeSerializable(this.signalDistanceMap);
        }

        public TriggerParcelable(Parcel in) {
            // Reads in exactly writeToParcel's order: two strings, four sentinel-coded numbers,
            // two string lists, then the map.
            this.triggerId = in.readString();
            this.type = in.readString();

            this.latitude = ZoneParcelable.readNullableDouble(in);

            this.longitude = ZoneParcelable.readNullableDouble(in);

            this.radius = ZoneParcelable.readNullableInteger(in);

            this.beaconId = ZoneParcelable.readNullableLong(in);

            this.btleDatas = new ArrayList<>();
            in.readStringList(this.btleDatas);

            this.triggers = new ArrayList<>();
            in.readStringList(this.triggers);

            //noinspection unchecked
            this.signalDistanceMap = (TreeMap<Integer, Integer>) in.readSerializable();
        }
    }
}
