/*
 * Persists geofencing bookkeeping in one private SharedPreferences file. It records which stores
 * and state ids have already been messaged, counters for notifications and push messages, several
 * timestamps, and when and where the last dynamic geofence update was requested. Each setter opens
 * an editor and commits at once, and getters read back with a default for a missing key. Sets are
 * stored as comma-joined strings, and the dynamic-update record is kept as three keys that are
 * written, read and removed together.
 */
package com.melmetro.app.geofencing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;

import com.melmetro.app.location.LocationNotifier;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GeofencingUserData {

	private static final String PREFERENES_NAME = "com.melmetro.geofencing.preferences";
	
	/**
	 * Every key below names an entry in that one preferences file; renaming a key leaves values
	 * saved under the old name unread.
	 */
	private static final String GEOFENCING_STORES_MESSAGED = "geofencing.storelist";
	private static final String GEOFENCING_LAST_MESSAGED = "geofencing.lastmessaged";
	private static final String GEOFENCING_PNS_SENT = "geofencing.pnssent";
	private static final String GEOFENCING_LAST_CLEARED = "geofencing.lastcleared";
	private static final String GEOFENCING_LAST_BACKGROUNDED = "geofencing.lastbackgrounded";
	private static final String GEOFENCING_NOTIFICATION_COUNT = "geofencing.notification_count";
	private static final String GEOFENCING_LAST_NOTIFICATION_FORMATTED_DATE = "geofencing.last_notification_formated_date";
	private static final String GEOFENCING_STATE_IDS_NOTIFIED = "geofencing.state_ids_notified";
	
	private static final String GEOFENCING_DYNAMIC_UPDATE_LAST_TIME = "geofencing.dynamic.lasttime";
	private static final String GEOFENCING_DYNAMIC_UPDATE_LAST_LATITUDE = "geofencing.dynamic.lastlat";
	private static final String GEOFENCING_DYNAMIC_UPDATE_LAST_LONGITUDE = "geofencing.dynamic.lastlng";
	
	private SharedPreferences sharedPreferences;
	
	public GeofencingUserData(Context context) {
		// Mode 0 is Context.MODE_PRIVATE; all accessors of this object share this one preferences
		// instance.
		sharedPreferences = context.getSharedPreferences(PREFERENES_NAME, 0);
	}
	
	public String[] getStorelist() {
		String storeListString = sharedPreferences.getString(GEOFENCING_STORES_MESSAGED,"");
		// The stored form is each id followed by a comma, e.g. "12,34,"; split drops the trailing
		// empty piece and gives [12, 34]. A missing key and a saved empty set both read as "" and
		// return null rather than an empty array.
		String[] storeList = storeListString.equals("") ? null : storeListString.split(",");
		return storeList;
	}
		
	public void putStorelist(Set<String> inputStoreList) {
		
		if (null==inputStoreList)	// without input the stored list stays untouched
			return;
		
		// Ids are written in the set's iteration order; an id that itself contains a comma would
		// read back as two ids.
		StringBuilder stringToPut = new StringBuilder();
		Iterator<String> iterator = inputStoreList.iterator();
		while(iterator.hasNext()){
			stringToPut.append(iterator.next());
			stringToPut.append(",");
		}
		
		Editor editor = sharedPreferences.edit();
		editor.putString(GEOFENCING_STORES_MESSAGED, stringToPut.toString());
		// commit writes to storage synchronously on the calling thread before returning.
		editor.commit();
	}
	
	public String getLastNotificationFormattedDate(){			
		// Null until a date has been set.
		return sharedPreferences.getString(GEOFENCING_LAST_NOTIFICATION_FORMATTED_DATE, null);
	}
	
	public void setLastNotificationFormattedDate(String formattedDate){
		Editor editor = sharedPreferences.edit();
		editor.putString(GEOFENCING_LAST_NOTIFICATION_FORMATTED_DATE, formattedDate);
		editor.commit();
	}
	
	public int getNotificationCount(){
		// Zero until a count has been stored.
		return sharedPreferences.getInt(GEOFENCING_NOTIFICATION_COUNT, 0);
	}
	
	public void setNotificationCount(int count){
		Editor editor = sharedPreferences.edit();
		editor.putInt(GEOFENCING_NOTIFICATION_COUNT, count);
		editor.commit();
	}
	
	public HashSet<String> getGeofencingStateIdsNotified(){
		String stateIdsGeofencesNotifiedList = sharedPreferences.getString(GEOFENCING_STATE_IDS_NOTIFIED, "");
		HashSet<String> geofencingStateIdsNotifiedSet = null;
		// Unlike getStorelist, a missing or empty entry yields an empty mutable set, so a caller
		// can add to it and pass it back to the setter.
		if (stateIdsGeofencesNotifiedList.equals("")){
			geofencingStateIdsNotifiedSet  = new HashSet<String>();
		}else{
			String[] stateIdsGeofencesNotifiedArray = stateIdsGeofencesNotifiedList.split(",");
			geofencingStateIdsNotifiedSet  = new HashSet<String>(Arrays.asList(stateIdsGeofencesNotifiedArray));
		}
		
		return geofencingStateIdsNotifiedSet;
	}
	
	public void setGeofencingStateIdsNotified(HashSet<String> geofencingStateIdsNotifiedSet){
		// Same trailing-comma format as the store list; an empty set is saved as "", which reads
		// back as an empty set.
		StringBuilder stateIdsGeofencesNotifiedList = new StringBuilder();
		for (String stateIdsNotified : geofencingStateIdsNotifiedSet){
			stateIdsGeofencesNotifiedList.append(stateIdsNotified).append(",");
		}
		
		Editor editor = sharedPreferences.edit();
		editor.putString(GEOFENCING_STATE_IDS_NOTIFIED, stateIdsGeofencesNotifiedList.toString());
		editor.commit();
	}
	
	public int getPNSCount(){		
		return sharedPreferences.getInt(GEOFENCING_PNS_SENT, 0);
	}
	
	public void setPNSCount(int count){
		Editor editor = sharedPreferences.edit();
		editor.putInt(GEOFENCING_PNS_SENT, count);
		editor.commit();
	}
	
	public long getLastSentTimestamp(){		
		// Defaults to zero, so before the first save the time since the last message, measured
		// against a millisecond clock, is very large.
		return sharedPreferences.getLong(GEOFENCING_LAST_MESSAGED, 0);
	}
	
	public void setLastSentTimestamp(long timestamp){
		Editor editor = sharedPreferences.edit();
		editor.putLong(GEOFENCING_LAST_MESSAGED, timestamp);
		editor.commit();
	}
	
	public long getLastClearedTimestamp(){		
		// Falls back to the current time rather than zero, so before anything is saved the time
		// since clearing reads as about zero.
		return sharedPreferences.getLong(GEOFENCING_LAST_CLEARED, System.currentTimeMillis());
	}
	
	public void setLastClearedTimestamp(long timestamp){
		Editor editor = sharedPreferences.edit();
		editor.putLong(GEOFENCING_LAST_CLEARED, timestamp);
		editor.commit();
	}
	
	public long getLastBackgroundedTimestamp(){		
		// Same fallback to the current time as the cleared timestamp.
		return sharedPreferences.getLong(GEOFENCING_LAST_BACKGROUNDED, System.currentTimeMillis());
	}
	
	public void setLastBackgroundedTimestamp(long timestamp){
		Editor editor = sharedPreferences.edit();
		editor.putLong(GEOFENCING_LAST_BACKGROUNDED, timestamp);
		editor.commit();
	}
	
	public DynamicUpdateInfo getLastDynamicGeofencesUpdateInfo() {
		// The defaults -1 and -Float.MAX_VALUE lie outside any valid time or coordinate and mark a
		// missing record.
		long lastRequestTime = sharedPreferences.getLong(GEOFENCING_DYNAMIC_UPDATE_LAST_TIME, -1);
		float lastRequestLatitude = sharedPreferences.getFloat(
								GEOFENCING_DYNAMIC_UPDATE_LAST_LATITUDE, -Float.MAX_VALUE);
		float lastRequestLongitude = sharedPreferences.getFloat(
								GEOFENCING_DYNAMIC_UPDATE_LAST_LONGITUDE, -Float.MAX_VALUE);
		
		final DynamicUpdateInfo updateInfo;
		
		// Only lower bounds are checked, which is enough to reject the defaults: a latitude of
		// -Float.MAX_VALUE fails >= -90, so the method returns null.
		boolean recordIsValid = (lastRequestTime >= 0) &&
								(lastRequestLatitude >= -90.0f 
								&& lastRequestLongitude >= -180.0f);
		if (recordIsValid) {
			Location lastRequestLocation = LocationNotifier.locationFromCoordinates(
					lastRequestLatitude,lastRequestLongitude);
			updateInfo = new DynamicUpdateInfo(lastRequestTime,lastRequestLocation);
		}
		else {
			updateInfo = null;
		}
		return updateInfo;
	}
	
	public void setLastDynamicGeofencesUpdateInfo(DynamicUpdateInfo update) {
		if (update != null) {
			Editor editor = sharedPreferences.edit();
			editor.putLong(GEOFENCING_DYNAMIC_UPDATE_LAST_TIME, update.requestTime);
			// Coordinates are narrowed from double to float, so the location read back can differ
			// slightly from the one saved.
			editor.putFloat(GEOFENCING_DYNAMIC_UPDATE_LAST_LATITUDE,
							(float) update.requestLocation.getLatitude());
			editor.putFloat(GEOFENCING_DYNAMIC_UPDATE_LAST_LONGITUDE,
							(float) update.requestLocation.getLongitude());
			editor.commit();
		}
		else {
			// Passing null removes the record, after which the getter returns null.
			clearLastDynamicGeofencesUpdateInfo();
		}
	}
	
	public void clearLastDynamicGeofencesUpdateInfo() {
		Editor editor = sharedPreferences.edit();
		// The three keys are removed in one commit together with each other.
		editor.remove(GEOFENCING_DYNAMIC_UPDATE_LAST_TIME);
		editor.remove(GEOFENCING_DYNAMIC_UPDATE_LAST_LATITUDE);
		editor.remove(GEOFENCING_DYNAMIC_UPDATE_LAST_LONGITUDE);
		editor.commit();
	}
	
	/**
	 * Immutable pair of the request time and location of the last dynamic update; the getter
	 * rebuilds it from the three stored keys.
	 */
	public static class DynamicUpdateInfo {
		public final long requestTime;
		public final Location requestLocation;
		
		public DynamicUpdateInfo(long requestTime, Location requestLocation) {
			super();
			this.requestTime = requestTime;
			this.requestLocation = requestLocation;
		}
	}

}
