/*
 * Opens named preferences: encrypted ones are keyed by the Sdk storage token, and plain ones come
 * from the core Storage helper.
 */
package com.microblink.core.internal

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep

@Keep
internal class Storage(private val sdk: Sdk) : SecureStorage {
    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    override fun storage(
        context: Context, name: String, encrypted: Boolean
    ): SharedPreferences = if (encrypted) {
        // With the NONE Sdk this call throws IllegalStateException.
        sdk.storageToken().let { token ->
            EncryptedSharedPreferences.create(context, name, token)
        }
    } else {
        com.microblink.core.Storage.get(context, name)
    }
}
