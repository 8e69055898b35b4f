/*
 * Fallback that reports no support and ignores every badge count.
 */
package com.melmetro.app.util.badge;

public class DefaultBadgeProvider implements IBadgeProvider {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void setBadgeCount(int badgeNumber) {
        // no-op
    }
}
