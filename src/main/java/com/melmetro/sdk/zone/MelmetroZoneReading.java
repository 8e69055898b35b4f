package com.melmetro.sdk.zone;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default implementation for {@link ZoneReading} is immutable and will result in a new
 * zone reading for any updates.
 */
public class MelmetroZoneReading implements ZoneReading, Parcelable, Comparable<MelmetroZoneReading> {

  /**
   * The {@link Zone} that this reading belongs to
   */
  private final Zone zone;
  /**
   * The time at which we determined the zone was entered
   */
  private final long timestamp;
  /**
   * The number of successful scans from the technology that are the source of this zone reading
   */
  private final int confidence;
  /**
   * The proximity provided by the reading
   */
  private final int proximity;
  /**
   * The signal strength that produced this reading
   */
  private final int signalStrength;
  /**
   * String-String Map to allow {@link ZoneReading} implementations to have custom data fields
   */
  private final HashMap<String, String> sensorData;
  /**
   * Identifier based on the timestamp, zone reading specs, and sensor data
   */
  private final String zoneReadingId;

  /**
   * Creates a {@link ZoneReading} with an empty extra fields and the provided confidence and
   * proximity for the given zone at the given timestamp
   *
   * @param zone       - the zone detected by this reading
   * @param timestamp  - the time the reading was created
   * @param confidence - the number of successful scans from the technology
   * @param proximity  - the current proximity at the time of this reading
   */
  public MelmetroZoneReading(Zone zone, long timestamp, int confidence, int proximity) {
    // Integer.MIN_VALUE marks an unknown signal strength.
    this(zone, timestamp, confidence, proximity, Integer.MIN_VALUE);
  }

  /**
   * Creates a {@link ZoneReading} with an empty extra fields and the provided confidence,
   * proximity and signal strength for the given zone at the given timestamp
   *
   * @param zone         - the zone detected by this reading
   * @param timestamp    - the time the reading was created
   * @param confidence   - the number of successful scans from the technology
   * @param proximity    - the current proximity at the time of this reading
   * @signalStrength     - the signal strength at the time of this reading
   */
  public MelmetroZoneReading(Zone zone, long timestamp, int confidence, int proximity, int signalStrength) {
    this(zone, timestamp, confidence, proximity, signalStrength, new HashMap<String, String>());
  }

  /**
   * Creates a {@link ZoneReading} with the provided confidence and
   * proximity for the given zone at the given timestamp with the given sensor data
   *
   * @param zone         - the zone detected by this reading
   * @param timestamp    - the time the reading was created
   * @param confidence   - the number of successful scans from the technology
   * @param proximity    - the current proximity at the time of this reading
   * @signalStrength     - the signal strength at the time of this reading
   * @sensorData         - a map of freeform sensor data and extras
   */
  public MelmetroZoneReading(Zone zone, long timestamp, int confidence,
      int proximity, int signalStrength, HashMap<String, String> sensorData) {
    if (sensorData == null) {
      throw new IllegalArgumentException("'sensorData' can not be null");
    }
    this.zone = zone;
    this.timestamp = timestamp;
    this.confidence = confidence;
    this.proximity = proximity;
    this.signalStrength = signalStrength;
    // The map is copied, so caller changes after construction alter neither data nor the id.
    this.sensorData = new HashMap<String, String>(sensorData);
    // Construct a unique id for this MelmetroZoneReading
    this.zoneReadingId = generateZoneReadingId();
  }

  /**
   * Construct a unique id for this MelmetroZoneReading, based on the following:
   *     zone, timestamp, confidence, proximity, signalStrength, and all sensorData
   *
   * @return the string representation of the id
   */
  private String generateZoneReadingId() {
    // The zone id and numeric fields are separated so their digits cannot run together.
    StringBuilder outString = new StringBuilder();
    // Compile out the attributes that make up a MelmetroZoneReading
    // Null values are ignored
    if (zone != null && zone.getZoneId() != null && zone.getZoneId().length() > 0) {
      outString.append(zone.getZoneId());
    }
    outString.append('|').append(timestamp);
    outString.append('|').append(confidence);
    outString.append('|').append(proximity);
    outString.append('|').append(signalStrength);
    if (sensorData != null) {
      // HashMap iteration order is not fixed, so fields are sorted to give equal sensor data the
      // same id.
      List<String> fields = new ArrayList<String>(sensorData.keySet());
      fields.remove(null);
      Collections.sort(fields);
      for (String field: fields) {
        if (field != null && field.length() > 0) {
          outString.append(field);
          String thisVal = sensorData.get(field);
          if (thisVal != null && thisVal.length() > 0) {
            outString.append(thisVal);
          }
        }
      }
    }
    return outString.toString();
  }

  public MelmetroZoneReading(Parcel source) {
    this.zone = source.readParcelable(Zone.class.getClassLoader());
    this.timestamp = source.readLong();
    this.confidence = source.readInt();
    this.proximity = source.readInt();
    this.signalStrength = source.readInt();

    // A null class loader means the map's values must be types the default loader can read, such
    // as strings.
    this.sensorData = source.readHashMap(null);
    // The id is rebuilt from the read fields rather than carried in the parcel.
    this.zoneReadingId = generateZoneReadingId();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Compare MelmetroZoneReading
   *
   * @param _other
   * @return boolean
   */
  @Override
  public boolean equals(Object _other) {
    // Compare string-valued representation of the two
    if (!(_other instanceof MelmetroZoneReading)) {
      return false;
    }
    // Equality rests on the ids themselves.
    return this.zoneReadingId.equals(((MelmetroZoneReading) _other).zoneReadingId);
  }

  @Override
  public int getConfidence() {
    return this.confidence;
  }

  @Override
  public long getEnteredTimestamp() {
    return this.timestamp;
  }

  @Override
  public int getProximity() {
    return this.proximity;
  }

  @Override
  public Map<String, String> getSensorData() {
    // Callers get a read-only view; changes to the backing map still show through.
    return Collections.unmodifiableMap(this.sensorData);
  }

  @Override
  public Zone getZone() {
    return this.zone;
  }

  /**
   * @return hash code
   */
  @Override
  public int hashCode() {
    // Use string-valued representation
    return this.zoneReadingId.hashCode();
  }

  @Override
  public String toString() {
    return this.zoneReadingId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The zone must be a ZoneParcelable, otherwise this cast throws ClassCastException.
    dest.writeParcelable((ZoneParcelable) this.zone, flags);
    dest.writeLong(this.timestamp);
    dest.writeInt(this.confidence);
    dest.writeInt(this.proximity);
    dest.writeInt(this.signalStrength);
    dest.writeMap(this.sensorData);
  }

  public static final Parcelable.Creator<MelmetroZoneReading> CREATOR = new Parcelable.Creator<MelmetroZoneReading>() {

    @Override
    public MelmetroZoneReading createFromParcel(Parcel source) {
      MelmetroZoneReading reading = new MelmetroZoneReading(source);
      return reading;
    }

    @Override
    public MelmetroZoneReading[] newArray(int size) {
      return new MelmetroZoneReading[size];
    }
  };

  /**
   * Compare MelmetroZoneReading Simple zoneReadingId comparison
   *
   * @param other
   * @return result of comparing the zone reading ids
   */
  @Override
  public int compareTo(MelmetroZoneReading other) {
    // Orders by id string, whose leading zone id dominates, then timestamp digits lexically rather
    // than numerically.
    return this.zoneReadingId.compareTo(other.zoneReadingId);
  }

}
