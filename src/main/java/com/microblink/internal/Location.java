/*
 * Mutable latitude/longitude pair whose setters return this so calls can be chained; values are
 * stored without range checks and default to 0.0.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

public class Location {

  private double lat;
  private double lon;

  public double latitude() {
    return this.lat;
  }

  public Location latitude(final double lat) {
    this.lat = lat;
    return this;
  }

  public double longitude() {
    return this.lon;
  }

  public Location longitude(final double lon) {
    this.lon = lon;
    return this;
  }

  @NonNull @Override public String toString() {
    return "Location{" +
           "lat=" + lat +
           ", lon=" + lon +
           '}';
  }
}
