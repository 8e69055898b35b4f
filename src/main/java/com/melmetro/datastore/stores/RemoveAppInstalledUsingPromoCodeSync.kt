/*
 * Deletes appInstalledUsingPromoCode, so the collector's next read falls back to true.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.MutablePreferences

internal fun removeAppInstalledUsingPromoCodeSync(prefs: MutablePreferences) {
    prefs.remove(appInstalledUsingPromoCode)
}
