/*
 * Drives a debug screen that links a retailer account with username and password, verifies it,
 * loads its orders and resets its order history through the injected account linking client. Every
 * action writes into one MutableStateFlow of screen state, exposed read-only as state, using
 * update with copy so fields not named keep their value. The expected order is
 * setSelectedRetailer, then login, which builds the account, links it and on success calls
 * verifyAccount. loadOrders and clearOrderHistory take their account from the caller. Client
 * results arrive in task listeners or callbacks, which clear loading and store either the results
 * or the exception message.
 */
package com.melmetro.app.debug.blink

import android.util.Log
import androidx.lifecycle.ViewModel
import com.microblink.linking.Account
import com.microblink.linking.AccountLinkingClient
import com.microblink.linking.PasswordCredentials
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Debug ViewModel for linking retailer accounts through the Microblink account linking client.
 */
@HiltViewModel
class BlinkAccountLinkingViewModel @Inject constructor(
    private val accountLinkingClient: AccountLinkingClient
) : ViewModel() {

    // Selected Retailer
    private var selectedRetailer: Retailer? = null

    // Account configured from username and password
    private var account: Account? = null

    /**
     * Fixed list that init pushes into the state; login builds the Account from the selected
     * entry's blinkId.
     */
    private val retailers = listOf(
        Retailer(1, "Target"),
        Retailer(11, "Walmart"),
        Retailer(5849, "Walmart CA"),
        Retailer(8643, "Amazon Beta"),
        Retailer(8652, "Instacart"),
        Retailer(6457, "Gap"),
        Retailer(6802, "Macys"),
        Retailer(9947, "Chewey"),
        Retailer(9137, "Uber Eats"),
        Retailer(2, "Costco"),
        Retailer(6, "Kroger"),
        Retailer(8, "Safeway"),
        Retailer(10, "Walgreens"),
        Retailer(6677, "Starbucks"),
        Retailer(16, "Lowes"),
        Retailer(177, "Best Buy"),
        Retailer(10208, "Grubhub"),
        Retailer(142, "Food Lion"),
        Retailer(8598, "Taco Bell"),
        Retailer(45, "BJs Wholesale"),
    )

    val TAG = "BlinkAccountLinkingViewModel"

    /**
     * The state to remember across recompositions.
     */
    private val _state = MutableStateFlow(
        BlinkAccountLinkingScreenState()
    )

    /**
     * Returns the same flow under the read-only type, so only this class can write state.
     */
    val state: StateFlow<BlinkAccountLinkingScreenState>
        get() = _state

    init {
        // Replaces the default state so the screen starts with the retailer list, while every
        // other field keeps its default.
        _state.value = BlinkAccountLinkingScreenState(retailers = retailers)
    }

    /*
     * Private Helpers
     */

    private fun onClearOrderHistoryError(exception: Exception) {
        Log.e(TAG, "Error clearing order history", exception)
        // Only error and loading change, so earlier scan results stay visible after a failure.
        _state.update {
            it.copy(
                error = exception.message,
                loading = false
            )
        }
    }

    private fun onLinkAccountError(exception: Exception) {
        Log.e(TAG, "Error linking account", exception)
        _state.update {
            it.copy(
                error = exception.message,
                loading = false
            )
        }
    }

    /*
     * Public
     */

    fun clearOrderHistory(account: Account) {
        // resetHistory receives only the retailer id taken from account, not its credentials.
        val task = accountLinkingClient.resetHistory(account.retailerId)
        task.addOnSuccessListener {
            // Clear order list
            _state.update {
                // Setting scanResults to null empties the shown order list and drops any earlier
                // error.
                it.copy(
                    scanResults = null,
                    error = null,
                    loading = false
                )
            }
        }.addOnFailureListener {
            onClearOrderHistoryError(it)
        }
    }

    fun loadOrders(account: Account) {
        _state.update {
            it.copy(loading = true)
        }

        // The first lambda handles success and the second handles failure, and both are keyed by
        // the retailer id.
        accountLinkingClient.orders(
            account.retailerId,
            { id, results, reason, uuid ->
                _state.update {
                    // The client's reason argument is stored as remainingOrders and uuid as
                    // orderUuid.
                    it.copy(
                        scanResults = results,
                        error = null,
                        loading = false,
                        orderUuid = uuid,
                        remainingOrders = reason
                    )
                }
            },
            { id, exception ->
                Log.e(TAG, "Error loading orders", exception)
                _state.update {
                    // Stores the exception's view next to its message so the screen can read both.
                    it.copy(
                        accountLinkingExceptionView = exception.view,
                        error = exception.message,
                        loading = false
                    )
                }
            }
        )
    }

    fun login(username: String, password: String) {
        _state.update {
            it.copy(loading = true)
        }

        // A new account is built only when a retailer was chosen. Otherwise the account from an
        // earlier login, if any, is linked again.
        selectedRetailer?.let {
            account = Account(it.blinkId, PasswordCredentials(username, password))
        }

        account?.let { currentAccount ->
            val task = accountLinkingClient.link(currentAccount)
            task.addOnSuccessListener {
                _state.update {
                    it.copy(
                        linkedAccount = currentAccount,
                        loading = false
                    )
                }

                // verifyAccount reads the account field, which here holds currentAccount unless
                // login has run again in the meantime.
                verifyAccount()
            }.addOnFailureListener {
                onLinkAccountError(it)
            }
        }
    }

    fun setSelectedRetailer(retailer: Retailer) {
        // Must be called before login, because it only stores the choice and does not touch state.
        selectedRetailer = retailer
    }

    fun verifyAccount() {
        _state.update {
            it.copy(loading = true)
        }

        // Uses the account field set by login, not linkedAccount from state.
        account?.let {
            accountLinkingClient.verify(
                it.retailerId,
                { verified, uuid ->
                    _state.update {
                        // The verified flag and uuid are not stored, so success only clears the
                        // error and loading.
                        it.copy(
                            error = null,
                            loading = false
                        )
                    }
                },
                { accountLinkingException ->
                    _state.update {
                        it.copy(
                            accountLinkingExceptionView = accountLinkingException.view,
                            error = accountLinkingException.message,
                            loading = false
                        )
                    }
                },
                // The view offered by the client is not shown here
                { }
            )
        }
    }
}
