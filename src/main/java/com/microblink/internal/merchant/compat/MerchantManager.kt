/*
 * Declares the merchant lookup operations: each one starts asynchronous work and returns a Job to
 * join, not a result. Callers read the outcomes elsewhere once the Job finishes, and progress
 * arrives as an Int status at the callback set through listener.
 */
package com.microblink.internal.merchant.compat

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.NonNull
import com.microblink.Receipt
import com.microblink.internal.OcrProduct
import com.microblink.internal.merchant.TaxMatch
import com.microblink.internal.phone.PhoneMatch
import kotlinx.coroutines.Job

interface MerchantManager {

    /**
     * clearListener takes no argument, so one callback slot is implied; MerchantManagerCompat
     * treats status 1 as the point to choose a winning merchant.
     */
    fun listener(listener: (status: Int) -> Unit)

    fun clearListener()

    fun cancel()

    fun findMerchantByPhone(
            phoneMatch: PhoneMatch,
            city: String?,
            state: String?,
            rawResults: ArrayList<String>
    ): Job?

    fun findMerchantByTaxId(@NonNull taxMatch: TaxMatch, @NonNull rawResults: ArrayList<String>): Job?

    fun findMerchantByLogo(bitmap: Bitmap): Job

    fun findMerchantByProducts(octProducts: List<OcrProduct>): Job?

    fun findMerchantByLongTailLookup(
            merchantMatchGuess: String?,
            storeAddress: String?,
            city: String?,
            state: String?,
            zip: String?,
            phone: String?
    ): Job

    fun findMerchantByCSVLookup(merchantMatchName: String): Job?

    fun findMerchantByRawTextLookup(context: Context, receipt: Receipt): Job?
}
