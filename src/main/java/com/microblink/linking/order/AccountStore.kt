/*
 * Keeps linked retailer accounts in a key-value store that is opened in the background when the
 * class is created. Each entry is keyed by the retailer id as a string and holds JSON written from
 * the account's data. Every method switches to the IO dispatcher and waits for the store before
 * touching it. Reads parse entries back into accounts and remove any entry that fails. Link and
 * unlink report success by reading the entry again after writing, not by the result of the write.
 */
package com.microblink.linking.order

import android.content.Context
import android.content.SharedPreferences
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.Account
import com.microblink.linking.RetailerIds
import com.microblink.linking.retailer.RetailerType
import com.microblink.linking.internal.NativeLibraryLoader
import com.microblink.linking.internal.SecureStore
import com.microblink.linking.internal.Sdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class AccountStore(context: Context, sdk: Sdk, coroutineScope: CoroutineScope) {
    private val sharedPreferences: Deferred<SharedPreferences>

    init {
        NativeLibraryLoader.loadNativeLibrary()
        // Opening the store runs in the background. If opening fails, every later await throws the
        // same error, and each caller's catch block logs it.
        sharedPreferences = coroutineScope.async(Dispatchers.IO) {
            val secureStore = SecureStore(sdk)
            secureStore.storage(context.applicationContext, "Profiles", true)
        }
    }

    suspend fun unlink(retailerType: RetailerType): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val link = account(retailerType)
                if (link != null) {
                    delete(retailerType.retailerId.toString())
                }
            } catch (t: Throwable) {
                Timberland.e(t)
            }

            // The result comes from a fresh read, so it is also true when nothing was stored.
            // Since account() removes unreadable entries, a corrupt entry also ends as true.
            account(retailerType) == null
        }
    }

    suspend fun unlinkAll(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // Each stored account is unlinked one at a time, and success is checked by listing
                // again. A null list, meaning the store could not be read, counts as empty.
                accounts()?.forEach { account ->
                    unlink(RetailerIds.toRetailer(account.retailerId))
                }

                accounts()?.isEmpty() ?: true
            } catch (t: Throwable) {
                Timberland.e(t)
                false
            }
        }
    }

    suspend fun link(account: Account): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val accountJson = SerializationUtils.gson.toJson(account.toAccountData())
                if (accountJson != null) {
                    val editor = sharedPreferences.await().edit()
                    editor.remove(account.retailerId.toString())
                    editor.putString(account.retailerId.toString(), accountJson)
                    // commit writes synchronously, so the read-back below sees the value just
                    // stored.
                    editor.commit()
                }
            } catch (t: Throwable) {
                Timberland.e(t)
            }

            // The read-back parses the entry as Credentials2. An entry that cannot be parsed is
            // deleted there, so the call returns false.
            this@AccountStore.account(RetailerIds.toRetailer(account.retailerId)) != null
        }
    }

    suspend fun accounts(): MutableList<Account>? {
        return withContext(Dispatchers.IO) {
            val accounts: MutableList<Account> = mutableListOf()
            try {
                // A key that is not an integer throws in toInt and its entry is deleted. A null
                // map makes the whole result null.
                sharedPreferences.await().all?.keys?.forEach { id ->
                    try {
                        val retailerType = RetailerIds.toRetailer(id.toInt())
                        val account = account(retailerType)
                        if (account != null) {
                            accounts.add(account)
                        }
                    } catch (t: Throwable) {
                        // Entries that can't be read are dropped from storage
                        Timberland.e(t)
                        delete(id)
                    }
                } ?: return@withContext null

                accounts
            } catch (t: Throwable) {
                Timberland.e(t)
                null
            }
        }
    }

    suspend fun account(retailerType: RetailerType): Account? {
        return withContext(Dispatchers.IO) {
            try {
                val accountData = sharedPreferences.await().getString(retailerType.retailerId.toString(), null)
                    ?: return@withContext null

                // Entries are written from toAccountData() but read as Credentials2. Any parse or
                // conversion failure deletes the entry and returns null.
                val credentials = SerializationUtils.gson.fromJson(accountData, Credentials2::class.java)
                credentials.toAccount()
            } catch (t: Throwable) {
                Timberland.e(t)
                delete(retailerType.retailerId.toString())
                null
            }
        }
    }

    /**
     * Failures are only logged, so callers learn the outcome only by reading the key again.
     */
    private suspend fun delete(key: String) {
        withContext(Dispatchers.IO) {
            try {
                val editor = sharedPreferences.await().edit()
                editor.remove(key)
                editor.commit()
            } catch (t: Throwable) {
                Timberland.e(t)
            }
        }
    }
}
