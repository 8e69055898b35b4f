/*
 * Links the given accounts one at a time through the client and logs each account with its Boolean
 * result. When the flow ends, the signal is completed: with true on success, or failed with the
 * error.
 */
package com.microblink.linking

import com.google.android.gms.tasks.TaskCompletionSource
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion

internal suspend fun linkAccounts(
    accounts: Array<out Account>,
    client: AccountLinkingClient,
    signal: TaskCompletionSource<Boolean>
) {
    val errorHandler = LinkErrorHandler(signal)
    val errorLogger = LinkErrorLogger()
    val logLinkResult = { it: Pair<Account, Boolean> -> LinkResultLogger.logLinkResult(it) }
    // onCompletion sits before catch, so an upstream failure first fails the signal and is then
    // logged by catch instead of being thrown to the caller.
    LinkFlow(
        accounts.asFlow(),
        client
    )
        .onCompletion { errorHandler.handle(it) }
        .catch { errorLogger.log(it) }
        .collect { logLinkResult(it) }
}
