/*
 * Keeps four badge counters, keyed 1 to 4, in memory and in AppPreferences, and pushes a derived
 * number to the app icon badge. The constructor loads the stored counters. updateBadgeValues
 * applies a map keyed by the type number as a string, and clearBadgeValue zeroes one type. Both
 * save to preferences, post IN_APP_BADGE_VALUES_UPDATED and recompute the icon badge through
 * setExternalBadgeValue, and getBadgeValue reads a counter back.
 */
package com.melmetro.app.controllers;

import android.content.Context;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SamsungBadgeController;

import java.util.HashMap;

/**
 * We house all the logic for badge values here. This currently contains logic for in app
 * badging and logic for accounting for updating app icon badge values.
 * 
 * App icon badging is currently only supported in devices of the Samsung Model that
 * have this feature.
 *
 */

public class BadgeManager {
	
	private AppPreferences appPreferences;
	private NotificationCenter notificationCenter;
	private SamsungBadgeController samsungBadgeController;
	private Context context;
		
	public static final String IN_APP_BADGE_VALUES_UPDATED = "InAppBadgeValuesUpdated";
	
    /**
     * Each key 1 to 4 pairs with one preference key, and the constructor fills all four, so
     * lookups of those keys are never missing.
     */
    public HashMap<Integer, Integer> badgeValues = new HashMap<Integer, Integer>();
	
	public BadgeManager(AppPreferences appPreferences,
			NotificationCenter notificationCenter,
			SamsungBadgeController samsungBadgeController, Context context) {
		this.appPreferences = appPreferences;
		this.notificationCenter = notificationCenter;
		this.samsungBadgeController = samsungBadgeController;
		this.context = context;
		
		int pendingInvitesBadgeValue = appPreferences.getInt("pending_invites_badge_value");

		int editorsPicksBadgeValue = appPreferences.getInt("editor_books_badge_value");
		
		int walkInBadgeValue = appPreferences.getInt("walk_in_badge_value");
		
		int inviteFriendsBadgeValue = appPreferences.getInt("invite_friends_badge_value");
		
		badgeValues.put(1, Integer.valueOf(pendingInvitesBadgeValue));
		
		badgeValues.put(2, Integer.valueOf(editorsPicksBadgeValue));
		
		badgeValues.put(3, Integer.valueOf(walkInBadgeValue));
		
		badgeValues.put(4, Integer.valueOf(inviteFriendsBadgeValue));
		
	}
		
	public void updateBadgeValues(HashMap<String, Integer> badgeValuesMap) {
		
		// Keys are decimal strings "1" to "4"; any other keys in the map are ignored.
		Integer pendingInvitesBadgeValue = badgeValuesMap.get(Integer.toString(1));
		
		Integer editorsPicksBadgeValue = badgeValuesMap.get(Integer.toString(2));
		
		Integer walkInBadgeValue = badgeValuesMap.get(Integer.toString(3));
		
		Integer inviteFriendsBadgeValue = badgeValuesMap.get(Integer.toString(4));

		// If any one of the four is present, the absent ones are set to 0 rather than left
		// unchanged, e.g. {"3": 2} sets type 3 to 2 and zeroes 1, 2 and 4; if none is present
		// nothing is stored or posted.
		if (pendingInvitesBadgeValue != null || editorsPicksBadgeValue != null || walkInBadgeValue != null || 
				inviteFriendsBadgeValue != null) {
			// Note - we maintain in-app badge values regardless of the device. But, app icon
			// badge values should only be set for devices with Samsung Home support set.
			
			if (pendingInvitesBadgeValue == null)
				pendingInvitesBadgeValue = Integer.valueOf(0);
			
			if (editorsPicksBadgeValue == null)
				editorsPicksBadgeValue = Integer.valueOf(0);
			
			if (walkInBadgeValue == null)
				walkInBadgeValue = Integer.valueOf(0);
			
			if (inviteFriendsBadgeValue == null)
				inviteFriendsBadgeValue = Integer.valueOf(0);
			
			badgeValues.put(1, pendingInvitesBadgeValue);

			badgeValues.put(2, editorsPicksBadgeValue);
			
			badgeValues.put(3, walkInBadgeValue);
			
			badgeValues.put(4, inviteFriendsBadgeValue);

			
			// Each counter is saved under the same preference key the constructor reads it from.
			appPreferences.putInt("pending_invites_badge_value", pendingInvitesBadgeValue);
			appPreferences.putInt("editor_books_badge_value", editorsPicksBadgeValue);
			appPreferences.putInt("walk_in_badge_value", walkInBadgeValue);
			appPreferences.putInt("invite_friends_badge_value", inviteFriendsBadgeValue);
						
			notificationCenter.notifyEvent(IN_APP_BADGE_VALUES_UPDATED);
		}

		// Runs even when the map held none of the four keys, so the icon is refreshed from the
		// current counters.
		setExternalBadgeValue();

	}
	
	/**
	 * The early return skips the preference write and the event when the counter is already zero.
	 */
	public void clearBadgeValue(int badgeType) {
		
		// Only allow clear actions if not already clear
		if(badgeValues.get(Integer.valueOf(badgeType)) == 0)
			return;
		
		if (badgeType == 1) {
			badgeValues.put(1,	Integer.valueOf(0));			
			appPreferences.putInt("pending_invites_badge_value",0);
		} else if (badgeType == 2){
			badgeValues.put(2,	Integer.valueOf(0));
			appPreferences.putInt("editor_books_badge_value",0);			
		} else if (badgeType == 3){
			badgeValues.put(3,	Integer.valueOf(0));
			appPreferences.putInt("walk_in_badge_value",0);			
		} else if (badgeType == 4){
			badgeValues.put(4,	Integer.valueOf(0));
			appPreferences.putInt("invite_friends_badge_value",0);			
		}
		
		// The icon badge is updated before listeners hear of the change.
		setExternalBadgeValue();
				
		notificationCenter.notifyEvent(IN_APP_BADGE_VALUES_UPDATED);
	}
	
	/**
	 * Type 3 takes priority: when above zero the icon shows it alone, e.g. 5 regardless of the
	 * others; otherwise it shows the sum of types 1, 2 and 4, e.g. 2 + 1 + 4 = 7. Nothing happens
	 * unless supportSamsungBadging returns true.
	 */
	private void setExternalBadgeValue() {
	
		if (samsungBadgeController.supportSamsungBadging(context)) {
			int walkInBadgeValue = badgeValues.get(3);
			if (walkInBadgeValue > 0)			
				samsungBadgeController.setCurrentBadgeNumber(context, walkInBadgeValue);
			else {
				int externalBadgeValue = badgeValues.get(1) +
					badgeValues.get(2) +
					badgeValues.get(4);
				samsungBadgeController.setCurrentBadgeNumber(context, externalBadgeValue);
			}
		
		}			
	}	

	/**
	 * Unknown badge types read as 0 instead of failing.
	 */
	public int getBadgeValue(int badgeType)
	{
		Integer val = badgeValues.get(badgeType);
		return val != null ? val.intValue() : 0;
	}	
}
