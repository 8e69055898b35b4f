/*
 * Clears the stored history for the account's retailer through the client's history repository,
 * logging the account before and the returned result after.
 */
package com.microblink.linking

import com.microblink.core.Timberland

internal class ResetHistoryLambda(
    private val account: Account,
    private val client: AccountLinkingClient
) {

    suspend operator fun invoke() {
        Timberland.d("reset history for account $account")
        val reset = client.historyRepository.reset(account.retailerId.toRetailer())
        Timberland.d("reset account $reset")
    }
}
