/*
 * Sets sessionScanCount to zero, writing the key even if it was absent.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.MutablePreferences

internal fun resetSessionScanCountSync(prefs: MutablePreferences) {
    prefs[sessionScanCount] = 0
}
