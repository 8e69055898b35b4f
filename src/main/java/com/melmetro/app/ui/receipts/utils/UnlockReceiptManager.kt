/*
 * Tracks the user's scan count, stored in AppPreferences, against a scan limit set by a feature
 * flag, to decide whether receipt unlocking is still available. The remaining scans are the limit
 * minus the stored count, and the LiveData works this out again each time the stored count key
 * changes.
 */
package com.melmetro.app.ui.receipts.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.util.FeatureFlagHelper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UnlockReceiptManager @Inject constructor(private val appPreferences: AppPreferences) {

    /**
     * GETTERS
     */

    fun getScanCount(): Int {
        return appPreferences.userScanCount
    }

    fun getScanLimit(): Int {
        return FeatureFlagHelper.getNumScansToUnlockReceipts()
    }

    fun getRemainingScans(): Int {
        return getScanLimit() - getScanCount()
    }

    /**
     * SETTERS
     */

    fun incrementScanCount() {
        appPreferences.userScanCount++
    }

    /**
     * UTILS
     */
    fun isUnlockEnabled(): Boolean {
        return FeatureFlagHelper.isReceiptUnlockingEnabled()
    }

    fun isUnlockAvailable(): Boolean {
        // Example: limit 5 and count 5 gives 0 remaining, so this is false; a count above the
        // limit gives a negative number and is also false.
        return isUnlockEnabled() && getRemainingScans() > 0
    }

    fun shouldDisplayLockIconAndTileLiveData(): LiveData<Boolean> {
        // The emitted count is ignored, and availability is read fresh from the preferences and
        // the flag.
        return appPreferences.observeKey<Int>(AppPreferences.USER_SCAN_COUNT).map { isUnlockAvailable() }
    }
}
