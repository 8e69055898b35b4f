/*
 * Builds the credentials store: a migrating store that reads the legacy per-provider files through
 * LegacyCredentialsReader; Java callers see this as factory().
 */
package com.microblink.digital.mail

import android.content.Context
import com.microblink.digital.internal.Sdk

internal object CredentialsServiceFactory {

    @JvmStatic
    @JvmName(name = "factory")
    fun create(context: Context, sdk: Sdk): PasswordCredentialsStore {
        return MigratingCredentialsStore(context, sdk, LegacyCredentialsReader(context, sdk))
    }
}
