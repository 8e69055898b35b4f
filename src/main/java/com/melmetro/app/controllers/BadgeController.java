/*
 * Holds counts for four badge types, keyed 1 to 4, in memory and mirrors each change into
 * AppPreferences, from which the constructor loads them. clearBadge() and applyServerBadgeValues()
 * change the map and the preferences together. When something changed, they post
 * BADGE_VALUES_UPDATED_EVENT through the NotificationCenter. Both also push the count of type 2 to
 * the optional IBadgeProvider.
 */
package com.melmetro.app.controllers;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.badge.IBadgeProvider;

import java.util.HashMap;
import java.util.Map;

public class BadgeController {

    public static final String BADGE_VALUES_UPDATED_EVENT = "InAppBadgeValuesUpdated";

    /**
     * The constructor fills keys 1 to 4; later code only overwrites them and never removes them.
     */
    public HashMap<Integer, Integer> badgeValues = new HashMap<Integer, Integer>();
    public NotificationCenter notificationCenter;
    public AppPreferences appPreferences;
    public IBadgeProvider badgeProvider;

    public BadgeController(AppPreferences appPreferences, NotificationCenter notificationCenter, IBadgeProvider badgeProvider) {
        this.appPreferences = appPreferences;
        this.notificationCenter = notificationCenter;
        this.badgeProvider = badgeProvider;

        int pendingInvitesBadgeValue = appPreferences.getInt("pending_invites_badge_value");
        int editorBooksBadgeValue = appPreferences.getInt("editor_books_badge_value");
        int walkInBadgeValue = appPreferences.getInt("walk_in_badge_value");
        int inviteFriendsBadgeValue = appPreferences.getInt("invite_friends_badge_value");

        badgeValues.put(1, pendingInvitesBadgeValue);
        badgeValues.put(2, editorBooksBadgeValue);
        badgeValues.put(3, walkInBadgeValue);
        badgeValues.put(4, inviteFriendsBadgeValue);
    }

    /**
     * badgeType must be 1 to 4, since the map holds only those keys and unboxing a missing entry
     * throws. A badge that is already 0 returns early, so no preference write or event happens.
     */
    public void clearBadge(int badgeType) {
        int badgeValue = badgeValues.get(badgeType);
        if (badgeValue == 0) {
            return;
        }
        if (badgeType == 1) {
            badgeValues.put(1, 0);
            appPreferences.putInt("pending_invites_badge_value", 0);
        } else if (badgeType == 2) {
            badgeValues.put(2, 0);
            appPreferences.putInt("editor_books_badge_value", 0);
        } else if (badgeType == 3) {
            badgeValues.put(3, 0);
            appPreferences.putInt("walk_in_badge_value", 0);
        } else if (badgeType == 4) {
            badgeValues.put(4, 0);
            appPreferences.putInt("invite_friends_badge_value", 0);
        }
        updateProviderBadge();
        notificationCenter.postNotification(BADGE_VALUES_UPDATED_EVENT);
    }

    /**
     * Zeroes the provider's count without touching badgeValues, so the next updateProviderBadge()
     * shows the stored type 2 count again.
     */
    public void clearProviderBadge() {
        if (badgeProvider == null) {
            return;
        }

        if (badgeProvider.isSupported()) {
            badgeProvider.setBadgeCount(0);
        }
    }

    /**
     * Returns 0 for any type not in the map.
     */
    public int getBadgeValue(int badgeType) {
        Integer badgeValue = badgeValues.get(Integer.valueOf(badgeType));
        if(badgeValue != null) {
            return badgeValue;
        }
        return 0;
    }

    /**
     * Only the type 2 count reaches the provider; a null or unsupported provider is skipped.
     */
    public final void updateProviderBadge() {
        if (badgeProvider == null) {
            return;
        }

        if (badgeProvider.isSupported()) {
            badgeProvider.setBadgeCount(badgeValues.get(2));
        }
    }

    /**
     * Server keys are the type numbers as strings, '1' to '4'. If at least one is present, missing
     * ones become 0; for example {'2': 5} sets type 2 to 5 and the other three to 0. If none is
     * present, nothing is stored or posted, but the provider is still refreshed.
     */
    public void applyServerBadgeValues(Map<String, Integer> freshValues) {
        Integer pendingInvitesBadgeValue = freshValues.get(Integer.toString(1));
        Integer editorBooksBadgeValue = freshValues.get(Integer.toString(2));
        Integer walkInBadgeValue = freshValues.get(Integer.toString(3));
        Integer inviteFriendsBadgeValue = freshValues.get(Integer.toString(4));

        if (pendingInvitesBadgeValue != null || editorBooksBadgeValue != null || walkInBadgeValue != null || inviteFriendsBadgeValue != null) {
            if (pendingInvitesBadgeValue == null) {
                pendingInvitesBadgeValue = 0;
            }
            if (editorBooksBadgeValue == null) {
                editorBooksBadgeValue = 0;
            }
            if (walkInBadgeValue == null) {
                walkInBadgeValue = 0;
            }
            if (inviteFriendsBadgeValue == null) {
                inviteFriendsBadgeValue = 0;
            }
            badgeValues.put(1, pendingInvitesBadgeValue);
            badgeValues.put(2, editorBooksBadgeValue);
            badgeValues.put(3, walkInBadgeValue);
            badgeValues.put(4, inviteFriendsBadgeValue);
            appPreferences.putInt("pending_invites_badge_value", pendingInvitesBadgeValue);
            appPreferences.putInt("editor_books_badge_value", editorBooksBadgeValue);
            appPreferences.putInt("walk_in_badge_value", walkInBadgeValue);
            appPreferences.putInt("invite_friends_badge_value", inviteFriendsBadgeValue);
            notificationCenter.postNotification(BADGE_VALUES_UPDATED_EVENT);
        }
        updateProviderBadge();
    }
}
