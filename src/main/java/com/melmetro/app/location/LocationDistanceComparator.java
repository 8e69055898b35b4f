/*
 * Orders locations by the distance in meters that the LocationNotifier reports for each location,
 * nearest first.
 */
package com.melmetro.app.location;

import com.melmetro.app.fetchers.api.SKAPI;

import java.util.Comparator;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;

/**
 *This class is used to sort locations by their distance from the user, nearest first
 */
public class LocationDistanceComparator implements Comparator<BasicLocationInfoV2> {

	private LocationNotifier locationNotifier;
	
	
	public LocationDistanceComparator(LocationNotifier locationNotifier){
		this.locationNotifier = locationNotifier;
	}
	
	
	@Override
	public int compare(BasicLocationInfoV2 lhs, BasicLocationInfoV2 rhs) {
		// Each comparison asks the notifier again for both distances.
		float lhsDist = this.locationNotifier.getDistanceInMetersFrom( lhs.latitude, lhs.longitude );
		float rhsDist = this.locationNotifier.getDistanceInMetersFrom( rhs.latitude, rhs.longitude );
		
		
		// Compares the float distances directly instead of subtracting them, so the result is
		// always -1, 0 or 1. For example, 120.5 against 80.0 gives 1.
		return lhsDist < rhsDist ? -1 : lhsDist > rhsDist ? 1 : 0;
		
	}

	
	
	
}
