/*
 * Cold flow of (account, link result) pairs. Each collect collects the source accounts again and
 * links them in order through LinkMapCollector.
 */
package com.microblink.linking

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LinkFlow(
    private val accounts: Flow<Account>,
    private val accountLinkingClient: AccountLinkingClient
) : Flow<Pair<Account, Boolean>> {

    override suspend fun collect(collector: FlowCollector<Pair<Account, Boolean>>) =
        accounts.collect(LinkMapCollector(collector, accountLinkingClient))
}
