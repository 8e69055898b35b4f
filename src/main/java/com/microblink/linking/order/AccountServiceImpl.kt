/*
 * Checks retailer scripts against a remote manifest and passes account calls on to an
 * AccountStore. observeResults emits Started, fetches and parses the manifest, and compares its
 * version with the stored configuration. Only when the remote version is higher does it save the
 * manifest and download each qualifying retailer script in its own coroutine, sending one Success
 * or Rejected per retailer. Each account method makes a single AccountStore call.
 */
package com.microblink.linking.order

import android.content.Context
import com.microblink.core.Timberland
import com.microblink.core.Version
import com.microblink.linking.Account
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.internal.Results
import com.microblink.linking.internal.Sdk
import com.microblink.linking.retailer.RetailerType
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

internal class AccountServiceImpl(
    private val applicationContext: Context,
    private val sdk: Sdk,
    private val coroutineScope: CoroutineScope,
    private val scriptStore: ScriptService2 = ScriptServiceImpl2(),
    private val retailerStore: AssetSource = RetailerStoreImpl(AppFileStore(applicationContext)),
    private val accountStore: AccountStore = AccountStore(applicationContext, sdk, coroutineScope)
) : AccountService {


    /**
     * Created once per instance and attached to every AccountLinkingException raised here, so all
     * failures from one instance share it.
     */
    private val sessionId: String = UUID.randomUUID().toString()

    // to observe retailer scripts changes
    override fun observeResults(
        sdkVersion: String?
    ): Flow<Results<Retailer2?>> {
        // channelFlow lets the child coroutines launched below send results, and the flow
        // completes only after all of them finish.
        return channelFlow {
            Timberland.d("sdk version $sdkVersion")
            send(Results.Started)
            // Cleared at the start of every observation and set again only when a newer manifest
            // is found, so it stays null after a failed fetch or when nothing changes.
            BlinkReceiptLinkingSdk.ota = null
            val manifestString = scriptStore.remote()
            // A null or empty manifest ends the flow after one Rejected with code 1009, and
            // nothing is saved.
            if (manifestString.isNullOrEmpty()) {
                val e = AccountLinkingException(
                    1009,
                    "service failed to return retailers", sessionId
                )
                send(Results.Failure.Rejected(e))
                return@channelFlow
            }

            // download remote manifest
            val remote = scriptStore.remote(manifestString)
            val local = retailerStore.configuration(false)
            // Falls back to a fixed version string when the manifest has none, so the comparison
            // below always has a value.
            val version: String = remote.version ?: "2.4.12"

            Timberland.d("remote version:" + remote.version + " local version:" + local?.version)

            // local is null when no configuration is stored, and isHigherThan receives that null.
            // The manifest is written before any retailer download, so it stays saved even if some
            // scripts fail.
            if (Version(version).isHigherThan(local?.version)) {
                BlinkReceiptLinkingSdk.ota = version
                // persist manifest string
                retailerStore.writeUtf8("retailers.alp", manifestString)
                // download higher version retailers
                remote.retailers?.filter {
                    // A retailer with no version is always downloaded. Otherwise it is kept only
                    // when its version is neither lower than nor equal to sdkVersion, so one
                    // matching the SDK version is skipped.
                    if (it.version.isNullOrEmpty()) {
                        Timberland.d("retailer version is null and should download($it)")
                        true
                    } else {
                        val retailVersion = Version(it.version)
                        !(retailVersion.isLowerThan(sdkVersion) || retailVersion.isEqual(
                            sdkVersion
                        ))
                    }
                }?.forEach {
                    // Downloads run concurrently on Dispatchers.Default, so results can arrive in
                    // any order, and a failure for one retailer does not stop the others.
                    launch(Dispatchers.Default) {
                        try {
                            val name = it.file
                            if (name.isNullOrEmpty()) {
                                val e = AccountLinkingException(
                                    1009,
                                    "retailer file name is missing", sessionId
                                )
                                send(Results.Failure.Rejected(e))
                                return@launch
                            }
                            var retailer = scriptStore.retailer(name)
                            if (retailer.isNullOrEmpty()) {
                                val e = AccountLinkingException(
                                    1009,
                                    "unable to download retailer script $it", sessionId
                                )
                                send(Results.Failure.Rejected(e))
                                return@launch
                            }

                            // Success is sent only after writeUtf8 reports that the script was
                            // stored under its file name.
                            if (retailerStore.writeUtf8(name, retailer)) {
                                send(Results.Success(it))
                            } else {
                                val e = AccountLinkingException(
                                    1009,
                                    "unable to persist retailer $it", sessionId
                                )
                                send(Results.Failure.Rejected(e))
                            }
                        } catch (e: Exception) {
                            // Any exception is logged and sent as a Rejected result carrying its
                            // message, so the other downloads continue.
                            Timberland.e(e)
                            val exception = AccountLinkingException(
                                1009,
                                "account service exception ${e.message}", sessionId
                            )
                            send(Results.Failure.Rejected(exception))
                        }
                    }
                }
            }
        }.flowOn(Dispatchers.Default)
    }


    override suspend fun addAccount(account: Account): Boolean {
        return accountStore.link(account)
    }

    override suspend fun isLinked(type: RetailerType): Boolean {
        return accountStore.unlink(type)
    }


    override suspend fun isSignedIn(): Boolean = accountStore.unlinkAll()

    override suspend fun getAccounts(): List<Account> {
        return accountStore.accounts().orEmpty()
    }

}
