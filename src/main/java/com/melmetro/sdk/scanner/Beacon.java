/*
 * Accumulates RSSI samples for one BLE device address and classifies its advertisement payloads by
 * fixed byte prefixes. Each parse call records an RSSI. Once an iBeacon prefix has been seen on an
 * earlier call, a packet with the shop prefix supplies a 19-byte hex payload and three status
 * bytes. getSignalStrength reduces the samples to a percentile. The Parcelable methods carry the
 * fields through a Parcel in one fixed order.
 */
package com.melmetro.sdk.scanner;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import java.util.ArrayList;

public class Beacon implements Parcelable, Serializable {

    public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };
    /**
     * Floor for getSignalStrength: a percentile of -1200 is reported as -1000.
     */
    private static final int MIN_SIGNAL_STRENGTH = -1000;

    private final String address;
    /**
     * Every RSSI passed to parse, in arrival order; nothing removes entries, so it grows with each
     * packet.
     */
    private final ArrayList<Double> rssiList;

    private boolean isIBeacon;
    private boolean isShopBeacon;
    private String hexData;
    private int firmwareVersion;
    private int deviceGeneration;
    private int batteryPercentage;

    public Beacon(final String address) {

        // TextUtils.isEmpty rejects both null and "", which equals and hashCode rely on when they
        // dereference address.
        if (TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException("'address' can not be null");
        }

        this.address = address;
        this.isIBeacon = false;
        this.isShopBeacon = false;
        this.hexData = "";
        this.rssiList = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misreads every later field.
     */
    public Beacon(Parcel in) {
        address = in.readString();
        isIBeacon = in.readInt() == 1;
        isShopBeacon = in.readInt() == 1;
        hexData = in.readString();
        rssiList = new ArrayList<>();
        in.readList(rssiList, Integer.class.getClassLoader());
        firmwareVersion = in.readInt();
        deviceGeneration = in.readInt();
        batteryPercentage = in.readInt();
    }

    public void parse(final int rssi, final byte[] scanRecord) {

        rssiList.add((double) rssi);

        // Once both flags are set, later packets only add RSSI samples. The else-if lets one
        // packet set at most one flag, so shop data is read no earlier than the second packet.
        if (!isIBeacon || !isShopBeacon) {
            // The length guard keeps indices 18 to 20 inside the array; these status bytes are
            // read by position, not relative to the marker parseHexBeaconData searches for.
            if (isIBeacon && isShopBeaconPacket(scanRecord) && scanRecord.length > 20) {
                isShopBeacon = true;
                hexData = parseHexBeaconData(scanRecord);
                firmwareVersion = scanRecord[18];
                deviceGeneration = scanRecord[19];
                batteryPercentage = scanRecord[20];
            } else if (!isIBeacon && isIBeaconPacket(scanRecord)) {
                isIBeacon = true;
            }
        }
    }

    /**
     * Returns the hex of the 19 bytes after the first marker that fits, or null when none does, so
     * hexData can become null.
     */
    private String parseHexBeaconData(final byte[] scanRecord) {

        // Look for the 4-byte marker, then copy the 19 bytes that follow it
        for (int scanRecordIndex = 0; scanRecordIndex <= scanRecord.length - 4 - 19; scanRecordIndex++) {
            // The loop bound keeps marker plus payload inside the array: for a 30-byte record the
            // marker may start at indices 0 to 7, and a match at 7 copies bytes 11 to 29.
            if (scanRecord[scanRecordIndex] == 22
                    && scanRecord[scanRecordIndex + 1] == 22
                    && scanRecord[scanRecordIndex + 2] == 1
                    && scanRecord[scanRecordIndex + 3] == 18) {
                byte[] beaconData = new byte[19];
                System.arraycopy(scanRecord, scanRecordIndex + 4, beaconData, 0, 19);

                return Utils.bytesToHex(beaconData);
            }
        }

        Log.w(getClass().getSimpleName(), "Could not parse ShopBeaconData");
        return null;
    }

    /**
     * True only when the record starts with the four prefix bytes; a null or shorter record is
     * rejected before indexing.
     */
    private boolean isShopBeaconPacket(final byte[] scanRecord) {
        final byte[] shopBeaconPreamble = new byte[] {0x03, 0x03, 0x01, 0x12};
        if (scanRecord == null || scanRecord.length < shopBeaconPreamble.length) {
            return false;
        }
        for (int i = 0; i < shopBeaconPreamble.length; i++) {
            if (shopBeaconPreamble[i] != scanRecord[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same prefix test as isShopBeaconPacket, using a nine-byte prefix.
     */
    private boolean isIBeaconPacket(final byte[] scanRecord) {
        final byte[] iBeaconPreamble = new byte[] {0x02, 0x01, 0x1a, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        if (scanRecord == null || scanRecord.length < iBeaconPreamble.length) {
            return false;
        }
        for (int i = 0; i < iBeaconPreamble.length; i++) {
            if (iBeaconPreamble[i] != scanRecord[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean isShopBeacon() {
        return isShopBeacon;
    }

    public String getAddress() {
        return address;
    }

    public int getBatteryPercentage() {
        return batteryPercentage;
    }

    public String getHexData() {
        return hexData;
    }

    /**
     * Percentile expects a value in (0, 100]; 50 gives the median. With no samples Percentile
     * yields NaN, Math.max keeps NaN, and the int cast turns it into 0.
     */
    public int getSignalStrength(final double percentile) {

        final double[] signalStrengthsArray = new double[rssiList.size()];
        for (int i = 0; i < signalStrengthsArray.length; i++) {
            signalStrengthsArray[i] = rssiList.get(i);
        }

        return (int)Math.max(new Percentile().evaluate(signalStrengthsArray, percentile), MIN_SIGNAL_STRENGTH);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeInt(isIBeacon ? 1 : 0);
        dest.writeInt(isShopBeacon ? 1 : 0);
        dest.writeString(hexData);
        dest.writeList(rssiList);
        dest.writeInt(firmwareVersion);
        dest.writeInt(deviceGeneration);
        dest.writeInt(batteryPercentage);
    }

    /**
     * Identity is the address plus both flags; hexData, samples and status bytes are ignored.
     * Because parse can flip the flags, equality and hash can change after a Beacon is stored in a
     * hash-based collection.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Beacon)) return false;

        final Beacon beacon = (Beacon) o;

        if (isIBeacon != beacon.isIBeacon) return false;
        if (isShopBeacon != beacon.isShopBeacon) return false;
        return address.equals(beacon.address);

    }

    @Override
    public int hashCode() {
        int result = address.hashCode();
        result = 31 * result + (isIBeacon ? 1 : 0);
        result = 31 * result + (isShopBeacon ? 1 : 0);
        return result;
    }
}
