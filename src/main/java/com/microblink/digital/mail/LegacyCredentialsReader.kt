/*
 * Reads username and password pairs from older per-provider encrypted preference files for GMAIL,
 * YAHOO and AOL, and can wipe those files. Both public methods first open the three files lazily
 * and cache the list, then check each file for a non-empty USERNAME and PASSWORD pair.
 * getCredentials hands one such pair to callers for migration, while isRequired clears every file
 * that holds one.
 */
package com.microblink.digital.mail

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.microblink.core.Timberland
import com.microblink.core.internal.EncryptedSharedPreferences
import com.microblink.digital.PasswordCredentials
import com.microblink.digital.Provider
import com.microblink.digital.internal.NativeLibraryLoader
import com.microblink.digital.internal.Sdk
import java.util.Locale

internal class LegacyCredentialsReader(
    private val context: Context,
    private val sdk: Sdk
) : CredentialsSource {

    /**
     * The native library is loaded on construction, before any encrypted preferences are opened.
     */
    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    override fun getCredentials(): PasswordCredentials? {
        initPreferences()
        // Providers are walked in GMAIL, YAHOO, AOL order and each hit overwrites the last, so if
        // GMAIL and AOL both hold credentials only the AOL pair is returned; the result is null
        // when none do.
        var credentials: PasswordCredentials? = null
        providerPreferences?.forEach { (provider, preferences) ->
            readCredentialsFrom(provider, preferences)?.let { credentials = it }
        }
        return credentials
    }

    // clears every legacy store that still holds credentials; always returns false
    @SuppressLint("ApplySharedPref")
    override fun isRequired(): Boolean {
        initPreferences()
        providerPreferences?.forEach { (provider, preferences) ->
            readCredentialsFrom(provider, preferences)?.also {
                Timberland.d("deleting legacy credentials ${it.username()}")
                preferences.edit().clear().commit()
            }
        }
        return false
    }

    /**
     * Null until initPreferences runs; after that it holds one open file per provider.
     */
    private var providerPreferences: List<Pair<Provider, SharedPreferences>>? = null

    private fun initPreferences() {
        if (providerPreferences == null) {
            providerPreferences = listOf(
                Provider.GMAIL to openPreferences(Provider.GMAIL, sdk),
                Provider.YAHOO to openPreferences(Provider.YAHOO, sdk),
                Provider.AOL to openPreferences(Provider.AOL, sdk)
            )
        }
    }

    /**
     * Yields null unless both stored strings are present and non-empty.
     */
    private fun readCredentialsFrom(provider: Provider, preferences: SharedPreferences) =
        preferences.getString("USERNAME", null)?.takeIf { it.isNotEmpty() }?.let { username ->
            preferences.getString("PASSWORD", null)?.takeIf { it.isNotEmpty() }?.let { password ->
                PasswordCredentials.newBuilder(provider, username, password).build()
            }
        }

    private fun openPreferences(provider: Provider, sdk: Sdk): SharedPreferences =
        EncryptedSharedPreferences.create(
            context.applicationContext,
            "com.microblink.digital." +
                provider.type().lowercase(Locale.US) +
                ".AccountCredentials",
            sdk.credentialsToken()
        )
}
