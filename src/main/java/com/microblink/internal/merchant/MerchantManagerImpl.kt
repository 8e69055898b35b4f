package com.microblink.internal.merchant

import android.content.Context
import android.graphics.Bitmap
import com.microblink.Receipt
import com.microblink.core.internal.TypeValueUtils
import com.microblink.internal.OcrProduct
import com.microblink.internal.Sdk
import com.microblink.internal.merchant.compat.MerchantManager
import com.microblink.internal.merchant.dto.Merchant
import com.microblink.internal.merchant.dto.MerchantSource
import com.microblink.internal.merchant.dto.MerchantStore
import com.microblink.internal.merchant.resolvers.CsvMerchantResolver
import com.microblink.internal.merchant.resolvers.LogoMerchantResolver
import com.microblink.internal.merchant.resolvers.LongTailMerchantResolver
import com.microblink.internal.merchant.resolvers.PhoneMerchantResolver
import com.microblink.internal.merchant.resolvers.ProductLookupMerchantResolver
import com.microblink.internal.merchant.resolvers.TaxIdMerchantResolver
import com.microblink.internal.merchant.resolvers.TextBasedLookupMerchantResolver
import com.microblink.internal.merchant.utils.log
import com.microblink.internal.phone.PhoneMatch
import com.microblink.internal.services.merchants.MerchantLookupProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

internal class MerchantManagerImpl(
    scope: CoroutineScope,
    private val sdk: Sdk,
    private val storeLookupProcess: MerchantLookupProcess,
    private val store: MerchantStore = MerchantStore(),
): MerchantManager {

    companion object {
        /**
         * This state is reported while any lookup started by this manager is still active.
         */
        const val DETECTOR_LOOKUP_RUNNING = 0
        /**
         * This state is reported once no lookup child is active, including after all of them have
         * been cancelled.
         */
        const val DETECTOR_LOOKUP_COMPLETED = 1
    }

    // Receives the lookup state each time a lookup job completes
    private var listener: ((Int) -> Unit)? = null

    // The most recent job for each merchant source.
    private val pendingLookupJobsMap = mutableMapOf<MerchantSource, Job>()

    // This parent job represents (and allows us to query) the entire set of pending requests.
    // When all children of this job are completed or cancelled, the worker is considered to be done.
    private val parentJob = SupervisorJob()

    // Scope for the lookup jobs, combining the given scope with the parent job
    private val coroutineScope = scope + parentJob

    /**
     * The job that just finished is no longer active when its completion handler runs, so it never
     * counts itself as running. Only children that are still active keep the state at RUNNING.
     */
    private fun merchantLookupsCompleted() =
        parentJob.children.firstOrNull { it.isActive } == null

    // Deduplicator for phone lookup
    private val phoneLookupSearchSet = mutableSetOf<PhoneMatch>()
    // Deduplicator for tax identification number lookup
    private val taxMatchLookupSearchSet = mutableSetOf<TaxMatch>()
    // Deduplicator for csv name lookup
    private val csvNameLookupSearchSet = mutableSetOf<String>()

    init {
        // Result is discarded
        coroutineScope + parentJob
    }

    /**
     * Runs a merchant lookup for the given source and updates the process state when it finishes
     *
     * @param block the lookup to run
     */
    private fun resolveMerchantForSource(
        source: MerchantSource,
        block: CoroutineScope.() -> Unit
    ): Job {
        // The previous job is cancelled before the new one starts. Its completion handler still
        // fires and reports a state, which can be RUNNING if other lookups are active.
        pendingLookupJobsMap[source]?.let {
            // Only one lookup per source: a previous one still running is cancelled
            if (it.isActive) {
                it.cancel()
            }
        }

        // Lookups run on the Default dispatcher, so the completion handler and the listener can be
        // called from a background thread.
        val job = coroutineScope.launch(context = Dispatchers.Default) { block() }

        // This handler runs for success, failure and cancellation alike, so the listener gets a
        // state after every lookup ends.
        job.invokeOnCompletion {
            // When a lookup is complete, whether successful or cancelled, report the new state.
            updateMerchantManagerState()
        }

        // The new job replaces the old entry, so the map only ever holds the latest job for each
        // source.
        pendingLookupJobsMap[source] = job

        return job
    }

    private fun updateMerchantManagerState() {
        val merchantLookupsCompleted = merchantLookupsCompleted()

        // The RUNNING log means at least one lookup child is still active.
        if (merchantLookupsCompleted == false) {
            log("Update Merchant Manager State RUNNING")
        } else {
            log("Update Merchant Manager State COMPLETED")
        }

        // If the listener has been cleared, the state change is only logged.
        listener?.let {
            it(
                if (merchantLookupsCompleted) {
                    DETECTOR_LOOKUP_COMPLETED
                } else {
                    DETECTOR_LOOKUP_RUNNING
                }
            )
        }
    }

    /**
     * Resolve merchant by CSV name lookup
     *
     * @param merchantMatchName the merchant CSV data matched against the respective captured name
     */
    override fun findMerchantByCSVLookup(merchantMatchName: String): Job? {
        log("Attempt to resolve merchant by CSV lookup $merchantMatchName")
        // The name is added before launching, so repeating the same name does nothing for the life
        // of this manager. The set is never cleared. A new name returns its job, and a repeated
        // name returns null.
        if (!csvNameLookupSearchSet.contains(merchantMatchName)) {
            csvNameLookupSearchSet.add(merchantMatchName)
            return resolveMerchantForSource(MerchantSource.CSV) {
                val match = CsvMerchantResolver(merchantMatchName).resolveMerchant()

                match?.let {
                    // This check keeps a result that arrives after cancellation, for example after
                    // a newer CSV lookup replaced this one, from being written to the store.
                    if (isActive) {
                        store.csvMerchant.value = match
                        val callMessage =
                            "Update store with csv merchant $match from csv name $merchantMatchName"
                        log(callMessage)
                    } else {
                        val callMessage =
                            "Call completed for $merchantMatchName, but job is cancelled"
                        log(callMessage)
                    }
                }
            }
        }
        return null
    }

    /**
     * Resolve merchant by the logo bitmap image detected
     *
     * @param bitmap the bitmap image containing the logo
     */
    override fun findMerchantByLogo(bitmap: Bitmap): Job {
        log("Attempt to resolve merchant by logo bitmap")
        // A logo result is only stored while this job is still active.
        return resolveMerchantForSource(MerchantSource.LOGO) {
            val logoMatch = LogoMerchantResolver(bitmap, sdk).resolveMerchant()
            logoMatch?.takeIf { isActive }?.let {
                store.logoMerchant.value = it
                log("Update store with logo merchant $it")
            }
        }
    }

    /**
     * Resolve merchant by receipt extraction and/or the captured merchant information from receipt fields
     *
     * @param merchantMatchGuess the match for the merchant search
     * @param storeAddress the address of the merchant
     * @param city the city of the merchant
     * @param state the state of the receipt
     * @param zip the zip code
     * @param phone the phone number number detected on the receipt
     */
    override fun findMerchantByLongTailLookup(
        merchantMatchGuess: String?,
        storeAddress: String?,
        city: String?,
        state: String?,
        zip: String?,
        phone: String?,
    ): Job {
        log("Attempt to resolve merchant by long tail lookup")
        return resolveMerchantForSource(MerchantSource.LONG_TAIL_MERCHANT_LOOKUP) {
            val match = LongTailMerchantResolver(
                merchantMatchGuess,
                storeAddress,
                city,
                state,
                zip,
                phone
            ).resolveMerchant()

            match?.let {
                // A long tail result from a job that has been cancelled or replaced is logged but
                // not stored.
                if (isActive) {
                    store.longTailMerchant.value = match
                    val callMessage = """Update store with long tail merchant $match with criteria {
                    | merchantMatchGuess: $merchantMatchGuess
                    | storeAddress: $storeAddress
                    | city: $city
                    | state: $state
                    | zip: $zip
                    |}
                    """.trimMargin()
                    log(callMessage)
                } else {
                    val callMessage = """Call completed for long tail look up with criteria {
                    | merchantMatchGuess: $merchantMatchGuess
                    | storeAddress: $storeAddress
                    | city: $city
                    | state: $state
                    | zip: $zip
                    |}, but job is cancelled""".trimMargin()
                    log(callMessage)
                }
            }
        }
    }

    /**
     * Resolve merchant from phone number detected on receipt
     *
     * @param phoneMatch the PhoneMatch object with relevant phone details
     * @param city the city of the receipt
     * @param state the state of the receipt
     * @param rawResults the raw strings detected on the receipt
     */
    override fun findMerchantByPhone(
        phoneMatch: PhoneMatch,
        city: String?,
        state: String?,
        rawResults: ArrayList<String>,
    ): Job? {

        log("Attempt to resolve merchant by phone number: $phoneMatch")

        // Each distinct PhoneMatch is looked up only once. The job is returned the first time, and
        // null on repeats.
        if (!phoneLookupSearchSet.contains(phoneMatch)) {
            phoneLookupSearchSet.add(phoneMatch)
            return resolveMerchantForSource(MerchantSource.PHONE) {
                val match: Merchant.PhoneMerchant? =
                    PhoneMerchantResolver(phoneMatch, rawResults, city, state, storeLookupProcess).resolveMerchant()
                // A missing match, or one that fails validation, is not stored, so an earlier valid
                // phone merchant stays in the store.
                if (match?.let { it.valid() } != true) return@resolveMerchantForSource
                if (isActive) {
                    store.phoneMerchant.value = match
                    val callMessage = "Update store with phone merchant $match from phone match $phoneMatch"
                    log(callMessage)
                } else {
                    val callMessage: String =
                        """Call completed for $phoneMatch, but job is cancelled"""
                    log(callMessage)
                }
            }
        }
        return null
    }

    /**
     * Resolve merchant from captured receipt products
     *
     * @param octProducts item or service on receipt
     */
    override fun findMerchantByProducts(octProducts: List<OcrProduct>): Job {
        log("Attempt to resolve merchant by ocr product: $octProducts")
        return resolveMerchantForSource(MerchantSource.PRODUCT_LOOKUP_MERCHANT) {
            val taxMatch = ProductLookupMerchantResolver(octProducts).resolveMerchant()
            taxMatch?.let {
                // A product result is only stored while this job is still active.
                if (isActive) {
                    store.productLookupMerchant.value = it
                    val callMessage = "Update store with ocrProducts merchant $octProducts from tax match $taxMatch"
                    log(callMessage)
                } else {
                    val callMessage = "Call completed for $octProducts, but job is cancelled"
                    log(callMessage)
                }
            }
        }
    }

    /**
     * Resolve merchant from raw text retailer extracted from receipt
     *
     * @param context the context used by the lookup
     * @param receipt the Receipt object containing the raw text
     */
    override fun findMerchantByRawTextLookup(context: Context, receipt: Receipt): Job? {
        log("Attempt to resolve merchant by raw text lookup")
        val value = TypeValueUtils.value(receipt.combinedRaw())
        // Empty combined raw text means no lookup is made and null is returned.
        val rawText = value.takeIf {
            it.isNotEmpty()
        }
        return rawText?.let {
            resolveMerchantForSource(MerchantSource.RAW_TEXT_RETAILER) {
                val match = TextBasedLookupMerchantResolver(it, context).resolveMerchant()
                match?.let {
                    // A raw text result from a cancelled job is discarded.
                    if (isActive) {
                        store.rawTextBasedLookup.value = match
                        val callMessage = "Call completed for raw text lookup with result $match"
                        log(callMessage)
                    } else {
                        val callMessage = "Call completed for raw text lookup but cancelled"
                        log(callMessage)
                    }
                }
            }
        }
    }

    override fun findMerchantByTaxId(taxMatch: TaxMatch, rawResults: ArrayList<String>): Job? {
        log("Attempt to resolve merchant by tax id: $taxMatch")
        // Each distinct TaxMatch is looked up only once. Repeats return null and start no job.
        if (!taxMatchLookupSearchSet.contains(taxMatch)) {
            taxMatchLookupSearchSet.add(taxMatch)
            return resolveMerchantForSource(MerchantSource.ABN) {
                val match = TaxIdMerchantResolver(sdk, taxMatch, rawResults).resolveMerchant()
                match?.let {
                    if (isActive) {
                        store.taxIdMerchant.value = match
                        val callMessage = "Update store with tax id merchant $match from tax match $taxMatch"
                        log(callMessage)
                    } else {
                        val callMessage = "Call completed for $taxMatch, but job is cancelled"
                        log(callMessage)
                    }
                }
            }
        }
        return null
    }

    /**
     * Cancel all active lookup jobs
     */
    override fun cancel() {
        // This cancels only the children, so the parent stays active and later lookups can still
        // launch in this scope.
        parentJob.cancelChildren()
    }

    /**
     * Remove the listener: this is intended to stop UI updates
     */
    override fun clearListener() {
        // Running lookups keep going and still update the store. Only the notifications stop.
        listener = null
    }

    /**
     * Set listener callback
     *
     * @param listener receives DETECTOR_LOOKUP_RUNNING or DETECTOR_LOOKUP_COMPLETED
     */
    override fun listener(listener: (Int) -> Unit) {
        this.listener = listener
    }
}
