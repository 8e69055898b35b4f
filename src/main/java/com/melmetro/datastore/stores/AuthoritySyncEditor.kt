/*
 * Writes the authority and the URL that buildUrl derives from it into one preferences edit.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.MutablePreferences

class AuthoritySyncEditor(
    private val authority: String
) {

    suspend operator fun invoke(it: MutablePreferences) {
        it[getAuthorityKey()] = authority
        it[getBaseUrlKey()] = buildUrl(authority)
    }
}
