/*
 * Turns coroutine merchant lookups into Google Play services Tasks and passes every other
 * MerchantManager call to the wrapped manager. Each compat method launches on the given scope,
 * joins the lookup Job, then completes its Task with the value held in the shared MerchantStore,
 * so that store must be the one the manager fills.
 */
package com.microblink.internal.merchant.compat

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.microblink.Receipt
import com.microblink.internal.merchant.DetectedMerchantHandler
import com.microblink.internal.merchant.MerchantLookupListener
import com.microblink.internal.merchant.dto.Merchant
import com.microblink.internal.merchant.dto.MerchantStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Wraps the coroutine based merchant lookups of a [MerchantManager] into Task based calls.
 */
class MerchantManagerCompat(
    private val coroutineScope : CoroutineScope,
    private val merchantManager: MerchantManager,
    private val merchantStore: MerchantStore
) : MerchantManager by merchantManager {
    fun findMerchantByLongTailLookupCompat(merchantMatchGuess: String?, storeAddress: String?, city: String?, state: String?, zip: String?, phone: String?): Task<Merchant.LongTailMerchant> {
        val source = TaskCompletionSource<Merchant.LongTailMerchant>()
        coroutineScope.launch {
            // The Task is returned before this runs; if the scope is cancelled, setResult is never
            // reached and the Task stays pending.
            merchantManager.findMerchantByLongTailLookup(merchantMatchGuess, storeAddress, city, state, zip, phone).join()
            source.setResult(merchantStore.longTailMerchant.value)
        }
        return source.task
    }

    fun findMerchantByRawTextLookupCompat(context: Context, receipt: Receipt): Task<Merchant.RawTextBasedLookup> {
        val source = TaskCompletionSource<Merchant.RawTextBasedLookup>()
        coroutineScope.launch {
            // A null Job means no lookup was started, so ?. skips the wait and the Task completes
            // at once with the store's current value.
            merchantManager.findMerchantByRawTextLookup(context, receipt)?.join()
            source.setResult(merchantStore.rawTextBasedLookup.value)
        }
        return source.task
    }

    fun observeMerchantGuessProcess(receipt: Receipt, onLookupCompletedListener: MerchantLookupListener) {
        // Any status other than 1 is ignored, and when no winner is found the listener is never
        // called.
        merchantManager.listener { status ->
            if (status == 1) {
                val merchantMatch : Merchant.MatchTypeWinner? = DetectedMerchantHandler()
                    .determineWinningMerchant(receipt, merchantStore.asList())
                merchantMatch?.let {
                    onLookupCompletedListener.onMerchantFound(it)
                }
            }
        }
    }
}
