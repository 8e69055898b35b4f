/*
 * Contract for a badge mechanism: isSupported decides whether setBadgeCount is used.
 */
package com.melmetro.app.util.badge;

public interface IBadgeProvider {
    boolean isSupported();

    void setBadgeCount(int badgeNumber);
}
