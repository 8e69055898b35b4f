/*
 * Returns SharedPreferences by name. When encrypted is requested, it builds them with
 * EncryptedSharedPreferences.create using sdk.storageToken(); otherwise it uses Storage.get. Any
 * throwable on either branch is logged, and the plain Storage.get store for the same name is
 * returned instead.
 */
package com.microblink.internal

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep

import com.microblink.core.Logger
import com.microblink.core.Storage
import com.microblink.core.internal.EncryptedSharedPreferences
import com.microblink.core.internal.SecureStorage

@Keep
class SecureStore(val sdk: Sdk, private val logger: Logger) : SecureStorage {

    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    /**
     * With Sdk.NONE, storageToken throws, so an encrypted request quietly returns the plain store.
     */
    override fun storage(context: Context, name: String, encrypted: Boolean): SharedPreferences =
        runCatching {
            when {
                encrypted -> EncryptedSharedPreferences.create(
                    context,
                    name,
                    sdk.storageToken()
                )
                else -> Storage.get(context, name)
            }
        }.onFailure { logger.e(it) }
            .getOrElse { Storage.get(context, name) }
}
