/*
 * Declares suspending operations to add and list accounts and to check linked or signed-in state,
 * plus a Flow of Results for an optional SDK version.
 */
package com.microblink.linking.order

import com.microblink.linking.Account
import com.microblink.linking.retailer.RetailerType
import com.microblink.linking.internal.Results
import kotlinx.coroutines.flow.Flow

interface AccountService {
    suspend fun addAccount(account: Account): Boolean
    suspend fun isLinked(type: RetailerType): Boolean
    suspend fun isSignedIn(): Boolean
    fun observeResults(sdkVersion: String?): Flow<Results<Retailer2?>>
    suspend fun getAccounts(): List<Account>
}
