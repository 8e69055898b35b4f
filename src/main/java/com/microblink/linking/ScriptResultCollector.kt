/*
 * Reacts to each script result emitted into it. A failure goes to VerifyFailureLambda on the main
 * thread. A success launches a coroutine in the client's scope that collects verification results,
 * then asks the web linking client to verify. Verification successes, rejections and unexpected
 * failures each go to their own lambda on the main thread; any other status is only logged.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.order.CoreScript
import com.microblink.linking.order.WebLinkingClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects script results; on success starts listening for verification results and triggers verification.
 */
internal class ScriptResultCollector(
    private val client: AccountLinkingClient,
    private val webLinkingClient: WebLinkingClient,
    private val onFailure: (e: AccountLinkingException) -> Unit,
    private val onVerification: (b: Boolean, s: String) -> Unit
) : FlowCollector<Results<CoreScript>> {
    override suspend fun emit(results: Results<CoreScript>) {
        if (results is Results.Failure) {
            // emit suspends until the failure lambda has run on the main dispatcher.
            withContext(Dispatchers.Main) {
                VerifyFailureLambda(webLinkingClient, results, onFailure).invoke()
            }
        } else if (results is Results.Success) {
            // launch returns at once and the collection lives in client.scope, so verify() below
            // runs without waiting for collection to start.
            client.scope.launch {
                webLinkingClient.verification().collect { verificationResults ->
                    if (verificationResults is Results.Success) {
                        withContext(Dispatchers.Main) {
                            VerifySuccessLambda(verificationResults, webLinkingClient, onVerification).invoke()
                        }
                    } else if (verificationResults is Results.Failure.Rejected) {
                        withContext(Dispatchers.Main) {
                            VerifyNonRecoverableLambda(verificationResults, webLinkingClient, onFailure).invoke()
                        }
                    } else if (verificationResults is Results.Failure.Unexpected) {
                        withContext(Dispatchers.Main) {
                            VerifyRecoverableLambda(verificationResults, onFailure).invoke()
                        }
                    } else {
                        Timberland.d("verification status $verificationResults")
                    }
                }
            }
            Timberland.d("script success. client verification")
            webLinkingClient.verify()
        } else {
            // Results that are neither Success nor Failure start no verification; they are only
            // logged.
            Timberland.d("scripts status $results")
        }
    }
}
