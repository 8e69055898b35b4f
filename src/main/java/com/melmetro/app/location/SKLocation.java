/*
 * Holds one position fix with accuracy and timestamp; equality compares coordinates to four
 * decimal places plus accuracy and ignores the timestamp.
 */
package com.melmetro.app.location;

public class SKLocation {
	public static final int COORDINATE_SCALE = 10000;
	public double latitude;
	public double longitude;
	public int accuracy;
	public long timestamp;
	
	public SKLocation() {
		this.latitude = 0;
		this.longitude = 0;
		this.accuracy = 0;
		this.timestamp = 0;
	}

    public SKLocation(double latitude, double longitude, int accuracy, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }



    public boolean equals(Object o) {
		SKLocation otherlocation = (SKLocation)o;
		// Coordinates are scaled by COORDINATE_SCALE and truncated, so latitudes 37.12341 and
		// 37.12349 both become 371234 and match when accuracy is equal.
		return ((int)(otherlocation.latitude*COORDINATE_SCALE) == (int)(latitude*COORDINATE_SCALE) &&
				(int)(otherlocation.longitude*COORDINATE_SCALE) == (int)(longitude*COORDINATE_SCALE) &&
				otherlocation.accuracy == accuracy);
	}
	
	@Override 
	public int hashCode() {
		return (int)latitude + (int)longitude + accuracy;
	}
	
	
    public String toString() {
    	return String.format("((%.6f,%.6f), %d)", latitude, longitude, accuracy);
    }
}
