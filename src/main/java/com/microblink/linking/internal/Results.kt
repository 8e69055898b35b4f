/*
 * A sealed set of states for an account-linking operation: unstarted, started, in progress,
 * completed, a success carrying data, or a failure carrying an exception.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.microblink.linking.AccountLinkingException

@Keep
sealed class Results<out T> {
    object UnStarted : Results<Nothing>()

    object Started : Results<Nothing>()

    data class Success<out T : Any>(val data: T) : Results<T>()

    /**
     * Failure has two kinds, Unexpected and Rejected, and both expose the same exception property.
     */
    sealed class Failure(val exception: AccountLinkingException) : Results<Nothing>() {
        class Unexpected(exception: AccountLinkingException) : Failure(exception)
        class Rejected(exception: AccountLinkingException) : Failure(exception)
    }

    object InProgress : Results<Nothing>()

    object Completed : Results<Nothing>()
}
