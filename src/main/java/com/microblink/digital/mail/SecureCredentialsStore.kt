/*
 * Keeps all saved email credentials in one lazily opened encrypted preferences file, with one key
 * per provider holding a JSON array of that provider's credentials. save removes any matching
 * account through delete and then appends the new entry to its provider's array. delete rewrites
 * the array without the entry. Both confirm the result by reading the store again. Every public
 * operation logs and swallows exceptions, returning false, an empty list or nothing.
 */
package com.microblink.digital.mail

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.reflect.TypeToken
import com.microblink.core.Timberland
import com.microblink.core.internal.EncryptedSharedPreferences
import com.microblink.core.internal.SerializationUtils
import com.microblink.digital.PasswordCredentials
import com.microblink.digital.Provider
import com.microblink.digital.internal.account
import com.microblink.digital.internal.toJson
import com.microblink.digital.internal.validate
import com.microblink.digital.internal.NativeLibraryLoader
import com.microblink.digital.internal.toKey
import com.microblink.digital.internal.toProvider
import com.microblink.digital.internal.Sdk

internal class SecureCredentialsStore(
    private val context: Context,
    private val sdk: Sdk
) : PasswordCredentialsStore {

    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    override fun save(credentials: PasswordCredentials): Boolean =
        runCatching {
            ensurePreferences()
            credentials.validate()

            // delete also returns true when the account was never stored, so a first save still
            // reaches the append; if delete returns false, the new entry is not written and the
            // final check reports false.
            if (delete(credentials)) {
                val json = (loadCredentials(credentials.provider()) + credentials).toJson()

                preferences?.edit(commit = true) {
                    val providerKey = credentials.provider().toKey()
                    remove(providerKey)
                    // An empty serialization falls back to "[]" so loadCredentials later finds a
                    // parsable array.
                    putString(providerKey, json.takeIf { json.isNotEmpty() } ?: "[]")
                }
            }
            loadCredentials(credentials.provider()).account(credentials) != null
        }.onFailure { Timberland.e(it) }.getOrDefault(false)

    override fun delete(credentials: PasswordCredentials): Boolean =
        runCatching {
            ensurePreferences()
            credentials.validate()

            // Only the array of the matched stored account's provider is rewritten; when no
            // account matches, nothing is written and the result is true.
            getCredentials().account(credentials)?.let { account ->
                val json = loadCredentials(account.provider()).filter { credential -> credential != credentials }
                    .toJson()

                preferences?.edit(commit = true) {
                    val providerKey = account.provider().toKey()
                    remove(providerKey)
                    putString(providerKey, json.takeIf { json.isNotEmpty() } ?: "[]")
                }
            }

            getCredentials().account(credentials) == null
        }.onFailure { Timberland.e(it) }.getOrDefault(false)

    override fun deleteFor(vararg providers: Provider) {
        runCatching {
            ensurePreferences()

            // Each provider's array is reset to empty with its own synchronous commit.
            providers.forEach { provider ->
                preferences?.edit(commit = true) {
                    val key = provider.toKey()
                    remove(key)
                    putString(key, "[]")
                }
            }
        }.onFailure { Timberland.e(it) }
    }

    override fun getCredentials(): List<PasswordCredentials> =
        runCatching {
            ensurePreferences()
            (preferences?.all).orEmpty().keys.flatMap {
                runCatching { loadCredentials(it.toProvider()) }.onFailure { error ->
                    Timberland.e(error)
                }.getOrDefault(emptyList())
            }
        }.onFailure { Timberland.e(it) }.getOrDefault(emptyList())

    private var preferences: SharedPreferences? = null

    /**
     * A missing provider key reads as "[]" and gives an empty list; a parse failure also gives an
     * empty list.
     */
    fun loadCredentials(provider: Provider): List<PasswordCredentials> = runCatching {
        ensurePreferences()
        SerializationUtils.gson.fromJson<List<PasswordCredentials>>(
            preferences?.getString(provider.toKey(), "[]"),
            credentialsListType
        )
    }.onFailure { Timberland.e(it) }.getOrDefault(emptyList())

    private fun ensurePreferences() {
        if (preferences == null) {
            preferences = EncryptedSharedPreferences.create(
                context.applicationContext,
                "com.microblink.digital.accounts.SecureStorage",
                sdk.credentialsToken()
            )
        }
    }

    companion object {
        /**
         * The TypeToken keeps the List<PasswordCredentials> element type, which Gson cannot learn
         * from an erased class.
         */
        private val credentialsListType = object : TypeToken<List<PasswordCredentials>>() {}.type
    }
}
