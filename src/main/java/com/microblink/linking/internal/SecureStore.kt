/*
 * Adapts an Sdk to the SecureStorage interface and hands out SharedPreferences by name, either
 * encrypted or plain.
 */
package com.microblink.linking.internal

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.Keep
import com.microblink.core.Storage
import com.microblink.core.internal.EncryptedSharedPreferences
import com.microblink.core.internal.SecureStorage

@Keep
internal class SecureStore(val sdk: Sdk) : SecureStorage {
    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    override fun storage(context: Context, name: String, encrypted: Boolean): SharedPreferences {
        // Encrypted stores are keyed with sdk.storageToken(), so with Sdk.NONE this throws
        // IllegalStateException. Plain stores never need the token.
        return if (encrypted) {
            EncryptedSharedPreferences.create(
                context,
                name,
                sdk.storageToken()
            )
        } else {
            Storage.get(context, name)
        }
    }
}
