/*
 * Deletes the enteredPromoCode entry; nothing changes if it is absent.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.MutablePreferences

internal fun removeEnteredPromoCodeSync(prefs: MutablePreferences) {
    prefs.remove(enteredPromoCode)
}
