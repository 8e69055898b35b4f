/*
 * Presents the secure credentials store while draining a legacy source into it. Every read and
 * write goes to the secure store. The legacy source's isRequired() is called after a successful
 * save or delete, after deleteFor, and through the save that getCredentials performs, and that
 * call is what clears the legacy data. Any exception is logged and turned into false or an empty
 * list.
 */
package com.microblink.digital.mail

import android.content.Context
import com.microblink.core.Timberland
import com.microblink.digital.PasswordCredentials
import com.microblink.digital.Provider
import com.microblink.digital.internal.Sdk

internal class MigratingCredentialsStore(
    context: Context,
    sdk: Sdk,
    private val legacyService: CredentialsSource
) : PasswordCredentialsStore {

    override fun save(credentials: PasswordCredentials): Boolean =
        runCatching {
            secureService.save(credentials).also { isSuccess ->
                if (isSuccess) {
                    // isRequired() is evaluated inside this log string, so removing the log line
                    // would also drop the legacy cleanup.
                    Timberland.d("delete legacy account after storing in credentials service ${legacyService.isRequired()}")
                }
            }
        }
            .onFailure { Timberland.e(it) }
            .getOrDefault(false)

    override fun delete(credentials: PasswordCredentials): Boolean =
        runCatching {
            secureService.delete(credentials).also { isSuccess ->
                if (isSuccess) {
                    Timberland.d("delete legacy account ${legacyService.isRequired()}")
                }
            }
        }
            .onFailure { Timberland.e(it) }
            .getOrDefault(false)

    override fun deleteFor(vararg providers: Provider) {
        runCatching {
            secureService.deleteFor(*providers)
            Timberland.d("delete legacy account ${legacyService.isRequired()}")
        }.onFailure { Timberland.e(it) }
    }

    override fun getCredentials(): List<PasswordCredentials> =
        runCatching {
            // moves legacy credentials, if any, into the secure store before reading it
            legacyService.getCredentials()?.apply { save(this) }
            secureService.getCredentials()
        }.onFailure { Timberland.e(it) }.getOrDefault(emptyList())

    private val secureService: PasswordCredentialsStore = SecureCredentialsStore(context, sdk)
}
