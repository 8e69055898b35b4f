/*
 * For each account, suspends until the client's link task finishes, then emits the account with
 * its Boolean result downstream, one account at a time.
 */
package com.microblink.linking

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.tasks.await

internal class LinkMapCollector(
    private val collector: FlowCollector<Pair<Account, Boolean>>,
    private val accountLinkingClient: AccountLinkingClient
) : FlowCollector<Account> {

    override suspend fun emit(account: Account) =
        collector.emit(account to accountLinkingClient.link(account).await())
}
