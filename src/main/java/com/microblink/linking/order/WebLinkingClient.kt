package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.internal.Results
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class WebLinkingClient {

    //region BR JS Interface
    /**
     * handles the user input code reported by the page script
     *
     * state updates are dispatched on the main thread
     */
    private suspend fun brUserInputRequired(code: String) = runCatching {
        // A non-numeric code makes toInt throw; getOrElse then reports 1009 as Rejected on both
        // states instead of propagating.
        val codeCast = code.toInt()

        // 1004 fails both the orders and verification flows with the same Unexpected error, so
        // observers of either one see it.
        if (codeCast == 1004) {
            Timberland.e("user input required and is recoverable (brUserInputRequired)")

            withContext(Dispatchers.Main) {
                val msg = "user input required($codeCast)"

                Timberland.e(msg)

                ordersState.value =
                    Results.Failure.Unexpected(
                        AccountLinkingException(
                            code = toErrorCode(codeCast),
                            message = msg,
                            requestId = configuration.uuid,
                            detail = webView()
                        )
                    )

                verificationState.value =
                    Results.Failure.Unexpected(
                        AccountLinkingException(
                            code = toErrorCode(codeCast),
                            message = msg,
                            requestId = configuration.uuid,
                            detail = webView()
                        )
                    )
            }
        } else if (codeCast == 1008) {
            Timberland.d("user input required complete($codeCast)")

            withContext(Dispatchers.Main) {
                RemoveWebViewCoroutine(this@WebLinkingClient)
            }
        } else {
            // Any other code is only logged and leaves every state unchanged.
            Timberland.e("user input not required ($code)")
        }
    }.getOrElse {
        Timberland.e(it)

        withContext(Dispatchers.Main) {
            ordersState.value = Results.Failure.Rejected(
                AccountLinkingException(1009,it.message, requestId = configuration.uuid, detail = webView())
            )
            verificationState.value = Results.Failure.Rejected(
                AccountLinkingException(1009,it.message, requestId = configuration.uuid, detail = webView())
            )
        }
    }
    //endregion

    //region Core JS / Backup JS Interface
    private suspend fun orderDetails(orderId:String){
        Timberland.d("looking for order details $orderId")

        detailsState.value = Results.Started

        val state = scriptsState.value
        when(state){
            is Results.Success -> {
               // verifyAction steps through Started and InProgress before Success, so each stage
               // is emitted in order.
               verifyAction.value = Results.Started

                verifyAction.value = Results.InProgress

                val action = ScriptAction(
                    "GetOrderDetails",
                    debug = configuration.debug,
                    country = configuration.countryCode,
                    sdk = configuration.sdk,
                    webNavigationEnabled = configuration.webNavigationEnabled,
                    nativeCacheEnabled = configuration.nativeCacheEnabled
                )

                verifyAction.value = Results.Success(action)

                val actionJs = action.toScript()
                val brcjs = state.data.getScript()
                // JSONObject.quote turns the id into a JS string literal, so a"b becomes "a\"b"
                // and cannot end the argument early.
                val detailsJs = "brcjs.getOrderDetails(${JSONObject.quote(orderId)})"

                // The action script runs first, then the core script that defines brcjs, then the
                // call that uses brcjs.
                val finalJs = actionJs + "\n" + brcjs + detailsJs

                Timberland.d("order details action")

                // WebView calls must run on the main thread; a null webView skips injection
                // silently.
                withContext(Dispatchers.Main) {
                    webView?.evaluateJavascript(finalJs) {
                        Timberland.d("order details script injection")
                    }
                }
            }
            else -> {
                // Without loaded core scripts nothing is injected and details fail with 1007.
                detailsState.value = Results.Failure.Rejected(
                    AccountLinkingException(1007, "order details unable to find core javascript", requestId = configuration.uuid)
                )
            }
        }
    }

    /**
     * Not suspending or switching threads, so callers must already be on the main thread.
     */
    private fun injectOrdersScript(js: String) {
        webView?.evaluateJavascript(js) {
            Timberland.d("orders script injection")
        }
    }
    //endregion
}
