/*
 * Loads one offer, or the offers of a bundle, from `OfferDetailsRepository` into a single
 * `MutableStateFlow` of screen state, and keeps that state current as the offer, its bundle
 * members, its store locations and its single-image-capture countdown change. `updateOfferId` or
 * `updateBundleId` resets the state to loading and starts repository collectors. Each non-null
 * offer emission runs `applyOfferDetails`, then `loadBundleOffers`, then `refreshLocations`, and
 * then reloads the stored countdown record. Locations arrive either at once or later through
 * notification-center observers, which are removed when handled and again in `onCleared`. Most
 * public methods read the lateinit `offerDetails`, so they must run only after the first non-null
 * offer has been applied.
 */
package com.melmetro.app.products.productsfactor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.TileUtils
import com.melmetro.app.store.CountdownBonusStore
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.hasSeenSingleImageCaptureTutorialFlow
import com.melmetro.datastore.stores.setHasSeenSingleImageCaptureTutorial
import com.melmetro.models.offerdetails.OfferNotAvailableState
import com.melmetro.productdetail.OfferDetailsScreenState
import com.melmetro.productdetail.canSubmit
import com.melmetro.productdetail.formatKickText
import com.melmetro.productdetail.hasNameAndPrice
import com.melmetro.productdetail.scanStateOf
import com.melmetro.productdetail.singleImageCaptureStateOf
import com.melmetro.productdetail.videoStateOf
import com.melmetro.productdetail.repository.OfferDetailsRepository
import com.melmetro.app.util.DateUtils
import app.util.ResourceProvider
import app.util.kickRateOf
import analytics.EventData
import dagger.hilt.android.lifecycle.HiltViewModel
import app.location2.LocationRepository2
import location.LocationComparator
import location.NearbyLocationsManager
import app.offer.BundleInfo
import app.offer.DialogState
import offer.OfferDetails
import app.offer.ScanState
import app.offer.SingleImageCaptureCountdown
import offer.isSecondaryOfferVisible
import app.offer.toBundleInfo
import app.offers.OfferSource
import app.offers.applyToLog
import app.offers.countItems
import app.offers.hasNonNumericText
import app.offers.hasValidCount
import app.lookbook.model.OfferDetailsReceiptModel
import app.lookbook.model.ScanTileConfiguratorBinding
import checks.isSet

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import javax.inject.Inject

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Constructor parameters are injected, while the location manager, post-scan notification
 * controller, user account and notification center come from the app instance's `screenGlobals`.
 * The class implements `INotificationObserver` so that `refreshLocations` can register it with
 * `notificationCenter` and receive `onNotification` callbacks.
 */
@HiltViewModel
class OfferDetailsViewModel @Inject constructor(
    val repository: OfferDetailsRepository,
    val stringResources: ResourceProvider,
    val appPrefs: AppPreferences,
    val offerDetailsInterop: OfferSource,
    val remoteConfig: MelmetroRemoteConfig,
    val unlockReceiptManager: UnlockReceiptManager,
    val locationDataSource: LocationRepository2,
    val dataStore: MelmetroDataStore
):ViewModel(), INotificationObserver {
    val tag = "OfferDetailsViewModel"
    /**
     * One-second step of the countdown loop in `onCountDownStart`; the remaining time is lowered
     * by this amount after each delay.
     */
    private val tickInterval = 1L.seconds
    /**
     * Sixty seconds is the default countdown length. It is also the window `isTimestampExpired`
     * uses, and the base from which `checkScanCompletedState` works out how much time remains.
     */
    private val countdownDuration = 60L.seconds
    /**
     * Used for the "current location is nearby" check, for starting a nearby load, and for
     * `findLocation` on each chain id.
     */
    private var locationSearch: NearbyLocationsManager =
        SKApp.getAppInstance().screenGlobals.nearbyLocationsManager
    private val postScanNotifications =
        SKApp.getAppInstance().screenGlobals.postScanNotificationController
    private val userAccount = SKApp.getAppInstance().screenGlobals.userAccount
    private val notificationCenter = SKApp.getAppInstance().screenGlobals.notificationCenter
    /**
     * Starts as loading with no data, and both update methods reset it to this same value. Changes
     * go through `update { copy(...) }`, which retries its compare-and-set, so coroutines changing
     * different fields do not overwrite each other.
     */
    val screenState = MutableStateFlow(OfferDetailsScreenState(data = null, isLoading = true))
    /**
     * Read-only view of the same flow object that the methods here update.
     */
    val uiState: StateFlow<OfferDetailsScreenState>
        get() = screenState

    /**
     * Changed only through `updateOfferId`.
     */
    var offerId:String?=null
        private set

    var bundleId:String?=null
        private set
    /**
     * When this is null, every logging method below builds its event and then drops it, because
     * each call goes through `?.`.
     */
    var eventLogger:ScreenLogger?=null

    /**
     * Assigned only in `applyOfferDetails`. Reading it before the first non-null offer throws
     * `UninitializedPropertyAccessException`, and only `checkScanCompletedState` and
     * `loadOfferDetails` check `isInitialized` first.
     */
    lateinit var offerDetails: OfferDetails

    /**
     * Three states: null until decided; true after a skip, a stored manual skip or an expired
     * timestamp; false after accepting or while a stored timestamp is inside the window. It is
     * passed to both the capture-state mapper and the video-state mapper.
     */
    private var singleImageCaptureSkipped: Boolean? = null
    /**
     * The latest countdown record for the current product family, filled by
     * `loadScanCompletedTimestamp` and read by `checkScanCompletedState`.
     */
    private var scanCompletion: SingleImageCaptureCountdown? = null

    /**
     * The one running countdown ticker; `onCountDownStart` returns early while this job is active.
     */
    private var countDownJob:Job?=null

    /**
     * One collector per bundle product family id. All of them are cancelled and cleared at the
     * start of each `loadBundleOffers` call.
     */
    private val bundleOfferJobs = mutableListOf<Job>()

    /**
     * Cancelled and replaced on each offer emission, so only the newest offer's countdown record
     * keeps loading.
     */
    private var scanCompletionJob: Job? = null

    /**
     * There are three outcomes. An offer with a name and a price that the interop treats as
     * applicable gives `REPORTED`. An offer with a name and a price that is not applicable gives
     * `NOT_REPORTED`. An offer missing either one gives `NOT_SHOW`. `reportProductUnavailability`
     * recomputes this after a report is confirmed.
     */
    fun getOfferNotAvailableState():OfferNotAvailableState{
        if (offerDetails.hasNameAndPrice){
            if (offerDetailsInterop.isOfferApplicable(offerDetails)){
                return OfferNotAvailableState.REPORTED
            }
            return OfferNotAvailableState.NOT_REPORTED
        }
        return OfferNotAvailableState.NOT_SHOW
    }


    /**
     * Null or empty lists are ignored. The list is used only when the offer reports
     * `isChainAndLocationMissing`. The receipt row is rebuilt in the same update as the locations.
     */
    private fun applyLocationInfo(locations: List<BasicLocationInfoV2>?) {
        if (locations.isNullOrEmpty()) return
        if (offerDetails.isChainAndLocationMissing) {
            // Sorted with `LocationComparator`, which uses the app's distance calculator, before
            // mapping, so the screen shows locations in that comparator's order.
            sortLocations(locations)
            screenState.update { it.copy(receipt = createProductDetails(offerDetails), locations = locations.toLocations()) }
        }
    }


    /**
     * Returns `Idle` unless `hasRequiredScanInfo` passes. It returns `Scheduled` when a reminder
     * is pending, and otherwise `Scanned` with the receipt kicks, where null becomes 0. The
     * pending check reads the `offerDetails` field rather than `offer`; `applyOfferDetails`
     * assigns that field before calling here.
     */
    private fun resolveTileState(offer: OfferDetails): ScanState {
        return if (hasRequiredScanInfo(offer)) {
            if (shouldShowPostScanNotification()) {
                val time = postScanNotifications.getScheduledTime(offer.locationId.orEmpty())
                // A reminder at 15:05 is formatted with the "h:mm aa" pattern, for example "3:05
                // PM" in an English locale. A location id of null is passed as an empty string.
                ScanState.Scheduled(DateUtils.formatTimestamp("h:mm aa", time))
            } else {
                ScanState.Scanned(offer.receiptScanKicks ?: 0)
            }
        } else {
            ScanState.Idle
        }
    }

    /**
     * Recomputes only the capture and video states from the current offer and skip flag. It runs
     * when a countdown ends or when a stored record has settled the skip flag.
     */
    private fun refreshCaptureState() {
        screenState.update { state ->
            state.copy(
                singleImageCaptureState = offerDetails.singleImageCaptureStateOf(
                    isSingleImageCaptureSkipped = singleImageCaptureSkipped
                ),
                videoState = offerDetails.videoStateOf(
                    isSingleImageCaptureSkipped = singleImageCaptureSkipped
                )
            )
        }
    }

    /**
     * A null offer leaves the previous state untouched. The field is assigned before the update
     * because `createProductDetails`, `resolveTileState` and `getOfferNotAvailableState` read the
     * field, not the parameter.
     */
    private fun applyOfferDetails(offer: OfferDetails?) {
        if (offer==null) return
        offerDetails=offer

        screenState.update { state ->
            state.copy(
                data = offer,
                receipt = createProductDetails(offerDetails),
                isLoading = false,
                scanState = offer.scanStateOf(),
                singleImageCaptureState = offer.singleImageCaptureStateOf(
                    isSingleImageCaptureSkipped = singleImageCaptureSkipped
                ),
                videoState = offer.videoStateOf(
                    isSingleImageCaptureSkipped = singleImageCaptureSkipped
                ),
                postScanNotificationState = resolveTileState(offer),
                offerNotAvailableState = getOfferNotAvailableState(),
                quantityAwardingLabelLocation = remoteConfig.getQuantityLabelLocation(),
            )
        }
    }


    /**
     * Returns null, which means no receipt row, when there are no receipt kicks and no non-numeric
     * text. `locked` comes from the app instance's unlock manager, and `quantityAwarding` reads
     * the `offerDetails` field, so callers assign that field first.
     */
    private fun createProductDetails(offer: OfferDetails): OfferDetailsReceiptModel? {
        if (offer.receiptScanKicks == null && !offer.hasNonNumericText()) {
            return null
        }

        return OfferDetailsReceiptModel(
            rewardAmountText = offer.formatKickText(stringResources),
            enabled = offer.canSubmit,
            locked = SKApp.getAppInstance().unlockReceiptManager.isUnlockAvailable(),
            quantityAwarding = kickRateOf(offerDetails)

        )
    }

    /**
     * Builds a video tile from the current offer's video fields. `type` and `videoUrlType` are
     * fixed values, and every other field of the new `TileInfoV2` keeps its default.
     */
    fun createTileInfo(): TileInfoV2 {
        val info = TileInfoV2()
        info.type = -58
        info.productFamilyId = offerDetails.productFamilyId
        info.videoUrlType = 1
        info.videoId = offerDetails.videoId
        info.videoUrl = offerDetails.videoUrl
        info.videoKicks = offerDetails.videoKicks
        info.videoThumbnailImageUrl = offerDetails.videoThumbnailImageUrl
        info.videoDescriptionText = offerDetails.videoDescriptionText
        return info
    }

    /**
     * There are three paths. When location ids are present, they are looked up in the repository;
     * a null result registers a sync observer for "EventLocationsUpdated" so that `onNotification`
     * can retry. When there are no chain ids, nothing happens. Otherwise, the nearby locations are
     * resolved at once if the current location is nearby, or a nearby load starts with observers
     * for both its success and its failure.
     */
    private fun refreshLocations() {
        if (offerDetails == null) return
        if (offerDetails.locationIds != null) {
            val locations = locationDataSource.getLocations(offerDetails.locationIds)
            if (locations == null) {
                notificationCenter?.addSyncObserver(this, "EventLocationsUpdated")
            } else {
                applyLocationInfo(locations)
            }
            return
        }

        if (offerDetails.chainIds.isNullOrEmpty()) return
        val cif = locationSearch
        if (cif.isCurrentLocationNearby()) {
            applyLocationInfo(findNearbyLocations())
            return
        }

        cif.loadNearbyLocations(null)
        notificationCenter?.addObserver(this, "NearbyLocationsUpdated", false)
        notificationCenter?.addObserver(this, "NearbyLocationsFailed", false)
    }

    /**
     * Public recompute of only the post-scan reminder state for the current offer. Call it after a
     * reminder is scheduled or removed elsewhere.
     */
    fun updateTileState() {
        screenState.update {
            it.copy(
                postScanNotificationState = resolveTileState(offerDetails)
            )
        }
    }

    /**
     * Changes the in-memory offer and saves it in the background. No screen state is published
     * here.
     */
    fun handleReceiptScanCompleted() {

        offerDetails.receiptScanCompleted = true
        viewModelScope.launch {
            repository.saveOffer(offerDetails)
        }
    }

    /**
     * A null tile is ignored entirely: the offer is not flagged, the scan count is unchanged,
     * nothing is saved and nothing is logged. `scanCompleted` is set before the receipt row is
     * rebuilt, so that row sees the new flag.
     */
    fun handleScanSucceeded(updatedTileInfo: TileInfoV2?) {
        if (updatedTileInfo == null) return
        offerDetails.scanCompleted = true
        // the accepted scan counts toward unlocking receipts, as the older details screen counts it, and the receipt row shows the new lock
        unlockReceiptManager.incrementScanCount()
        screenState.update { it.copy(receipt = createProductDetails(offerDetails)) }

        viewModelScope.launch {
            repository.saveOffer(offerDetails)
        }

        // Logged right after the save is launched; the log does not wait for the save to finish.
        logScanSucceeded(updatedTileInfo)
    }

    /**
     * Shows a yes/no dialog. Yes leads to `onAcceptSingleImageCapture`, and No leads to
     * `handleSingleImageCaptureSkipped`, which also clears `dialogState`.
     */
    fun handleSingleImageCaptureDialog() {
        screenState.update { state ->
            state.copy(
                dialogState = DialogState(
                    show = true,
                    onYes = { onAcceptSingleImageCapture() },
                    onNo = { handleSingleImageCaptureSkipped() }
                )
            )
        }
    }

    /**
     * Sets the skip flag, refreshes the capture and video states and closes the dialog in one
     * update. It then saves a record with a null timestamp and `isUserManualSkip` true, which
     * `checkScanCompletedState` later reads as a skip. With no product family id, the skip stays
     * in memory only.
     */
    fun handleSingleImageCaptureSkipped() {
        singleImageCaptureSkipped = true
        screenState.update { state ->
            state.copy(
                singleImageCaptureState = offerDetails.singleImageCaptureStateOf(
                    isSingleImageCaptureSkipped = singleImageCaptureSkipped
                ),
                videoState = offerDetails.videoStateOf(
                    isSingleImageCaptureSkipped = singleImageCaptureSkipped
                ),
                dialogState = null,
            )
        }

        viewModelScope.launch {
            val productFamilyId = offerDetails.productFamilyId
            if (productFamilyId != null) {
                repository.saveCountdown(
                    SingleImageCaptureCountdown(
                        productFamilyId = productFamilyId,
                        timestamp = null,
                        isUserManualSkip = true
                    )
                )

            }
        }
    }

    /**
     * Sets `showTutorial` only when the stored flag emits false; null or true emissions change
     * nothing. The collector keeps running for the life of `viewModelScope`, and
     * `onUserCloseTutorial` is the path that hides the tutorial.
     */
    private fun handleTutorialState(){
        viewModelScope.launch {
            dataStore.hasSeenSingleImageCaptureTutorialFlow.collect{hasSeenSingleImageCaptureTutorialFlow->
               if (hasSeenSingleImageCaptureTutorialFlow==false){
                   screenState.update {
                       it.copy(showTutorial = true)
                   }
               }
            }


        }

    }

    /**
     * Like `handleReceiptScanCompleted`: it flags the offer in memory and saves it, without
     * updating the screen state.
     */
    fun handleVideoCompleted() {
        offerDetails.programmaticVideoCompleted=true
        viewModelScope.launch {
            repository.saveOffer(offerDetails)
        }
    }

    /**
     * True only when all three conditions hold: the `limitBbyScans` flag is on, `bestBuyScanLimit`
     * is at or below zero, and `chainId` equals the fixed id. For example, with the flag on, a
     * limit of 0 and the matching id the result is true, while a limit of 1 gives false.
     */
    fun isLimitedBbyChain(chainId: String?): Boolean {
        return AppConfig.getFlags().limitBbyScans && appPrefs.bestBuyScanLimit <= 0 && "40560331" == chainId
    }

    /**
     * A missing controller counts as no pending reminder. The lookup uses the current offer's
     * location and product family ids.
     */
    private fun shouldShowPostScanNotification(): Boolean {
        val pending = postScanNotifications
        return pending != null && pending.hasPendingReminder(
            offerDetails.locationId,
            offerDetails.productFamilyId
        )
    }

    /**
     * Always false while product scanning is disabled. Otherwise it needs all of these:
     * `scanCompleted` true, `canSubmit`, not a bundle (null counts as not a bundle), and non-blank
     * product family and location ids.
     */
    private fun hasRequiredScanInfo(offer: OfferDetails): Boolean {
        return if (!FeatureFlagHelper.isProductScanEnabled()) false else offer.scanCompleted == true && offer.canSubmit && offer.isOfferBundle != true && !offer.productFamilyId.isNullOrBlank() && !offer.locationId.isNullOrBlank()
    }

    fun isOfferEligible(): Boolean {
        return offerDetails.isSecondaryOfferVisible()
    }

    /**
     * Collects the offer with this id and skips null emissions. Product family ids take priority
     * over offer bundle ids, and when both are empty `bundleInfo` is cleared. Each call adds a
     * collector that is not stored, so it runs until `viewModelScope` ends.
     */
    fun loadBundleInfo(bundleInfo: String) {
        viewModelScope.launch {
            repository.observeOfferById(bundleInfo).collect { bundleInfo2 ->
                bundleInfo2?.let { payload ->
                    if (!payload.productFamilyIds.isNullOrEmpty()) {
                        screenState.update { state ->
                            state.copy(
                                bundleInfo = bundleInfo2?.toBundleInfo()
                            )
                        }

                    } else if (!payload.offerBundleIds.isNullOrEmpty()) {
                        screenState.update { state ->
                            state.copy(
                                bundleInfo = payload.toBundleInfo()
                            )
                        }
                    }
                    else {
                        screenState.update { state ->
                            state.copy(
                                // No bundle to show.
                                bundleInfo = null

                            )
                        }
                    }
                }
            }
        }

    }

    /**
     * Null offers and null or blank bundle ids do nothing.
     */
    private fun loadBundleIfNeeded(offer: OfferDetails?) {
        if (offer == null) return
        val bundleInfo: String? = offer.offerBundleId
        if (bundleInfo.isNullOrBlank()) return
        loadBundleInfo(bundleInfo)
    }

    /**
     * The limit flag, boost text and unlock state are computed once per call, so later changes
     * reach the bundle tiles only on the next call. Each emission replaces the entry with the same
     * product family id and moves it to the end: [A, B] plus a new A gives [B, A'].
     */
    fun loadBundleOffers(
        offer: OfferDetails,
    ) {
        //variables required to transform offers to listing items
        val isBbyLimited = isLimitedBbyChain(offer.chainId)
        // Text is shown only when the offer has a multiplier and the bonus is active at the moment
        // of this call; otherwise it is null.
        val scanKickBoostText =
            if (offer.countdownBonusScanMultiplier != null && CountdownBonusStore
                    .isScanBonusActive()
            ) CountdownBonusStore
                .formatMultiplierDouble(offer.countdownBonusScanMultiplier ?: 0.0) else null
        val isUnlockAvailable: Boolean = unlockReceiptManager.isUnlockAvailable()

        // Collectors from the previous call are cancelled first, so they cannot write stale tiles
        // after the new set starts. If the new offer has no product family ids, the tiles already
        // in state stay as they are.
        bundleOfferJobs.forEach { it.cancel() }
        bundleOfferJobs.clear()
        offer.productFamilyIds?.forEach { pfId ->
            if (pfId != null) {
                bundleOfferJobs += viewModelScope.launch {

                    repository.observeOfferByIdAlternate(pfId).filterNotNull().collect { offerDetails ->
                        val bundleOfferId = offerDetails.productFamilyId ?: return@collect
                        ScanTileConfiguratorBinding(
                            offerDetails = offerDetails,
                            scanKicks = offerDetails.countItems(isBbyLimited),
                            scanLimitReached = isBbyLimited,
                            scanMultiplier = scanKickBoostText,
                            receiptLocked = isUnlockAvailable,
                            quantityAwardingLabelLocation = remoteConfig.getQuantityLabelLocation()
                        ).let { data ->
                            screenState.update { state ->
                                state.copy(
                                    bundleProducts = state.bundleProducts.orEmpty()
                                        .filter { it.offerDetails.productFamilyId != bundleOfferId } + data
                                )
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Each call launches a new collector that is not stored, so it lives as long as
     * `viewModelScope`.
     */
    fun loadOfferBundle(bundleId: String) {
        viewModelScope.launch {
            // Each emission starts a new set of collectors in loadBundleOffers, and the earlier
            // ones are cancelled first.
            repository.observeOfferById(bundleId).collect { offerDetails ->
                offerDetails?.let { loadBundleOffers(it) }

            }
        }
    }

    /**
     * A null emission only turns off loading and keeps any earlier data. A non-null emission is
     * applied through `onOfferUpdated` first, which assigns `offerDetails`, and then the countdown
     * record load is restarted for that offer.
     */
    fun loadOfferDetails(offerId: String) {
        viewModelScope.launch {
            repository.observeOfferByIdAlternate(offerId).collect { offer ->
                if (offer == null) {
                    screenState.update { state ->
                        state.copy(
                            isLoading = false,
                        )
                    }
                    return@collect
                }
                onOfferUpdated(offer)
                if (::offerDetails.isInitialized){
                    // The timestamp is loaded in its own job so this offer collector is not held
                    // up; the job from the previous emission is cancelled first.
                    scanCompletionJob?.cancel()
                    // The offer as it stands at this emission is captured, so the launched job
                    // keeps working on it even if later emissions replace the field.
                    val current = offerDetails
                    scanCompletionJob = viewModelScope.launch { loadScanCompletedTimestamp(offer = current) }
                }

            }
        }
    }

    private suspend fun loadScanCompletedTimestamp(offer: OfferDetails) {
        // With a valid count the timestamp is fetched once and stored; otherwise scanCompletion is
        // filled from the observed flow.
        val productFamilyId = offer.productFamilyId ?: return
        // `firstOrNull` suspends until the first value arrives or the flow completes. The `else`
        // branch keeps collecting until the job is cancelled by the next offer emission or by the
        // end of the scope.
        if (offer.hasValidCount()) {
            scanCompletion = repository.observeCountdownById(productFamilyId).firstOrNull()
        }else{
            repository.observeCountdownById(productFamilyId).collect {
                scanCompletion = it
            }
        }
    }

    /**
     * Like every logging method below, it builds an `EventData` with fixed codes and passes it to
     * `eventLogger` only when one is set.
     */
    fun logPromptImpression() {
        val data = EventData(207, 3)
        data.verticalListDataPos = -1
        eventLogger?.onElementDetected(data)
    }

    /**
     * Looks up the scan data for the current product family to read its viewability tracking
     * details before logging.
     */
    fun logViewabilityEvent() {
        val data: EventData = EventData(338, 3)
        val elementInfo = ViewLoggable.LogElementParams()
        val scanData = SKApp.getAppInstance().scanDataSource
            .getScanInfoForProductFamilyId(offerDetails.productFamilyId)
        elementInfo.trackingDetails = scanData?.viewabilityTrackingDetails
        eventLogger?.onElementDetected(data)
    }

    /**
     * Adds the current offer's product family, chain and location ids to the event.
     */
    fun logTileClick() {
        val data = EventData(244, 3)
        data.productFamilyId = offerDetails.productFamilyId
        data.chainId = offerDetails.chainId
        data.locationId = offerDetails.locationId
        eventLogger?.onElementDetected(data)
    }

    /**
     * `applyToLog` adds further offer fields after the chain and product family ids are set.
     */
    fun logTileTapAction() {
        val data = EventData(340, 4)
        data.chainId = offerDetails.chainId
        data.productFamilyId = offerDetails.productFamilyId
        offerDetails.applyToLog(data)

        val params = ViewLoggable.LogElementParams()
        params.repeatable = true
        eventLogger?.logRecord(data)
    }

    /**
     * Kicks are reported as 0 once the scan is completed, and as `kickAmount` otherwise. For
     * example, a kick amount of 50 is logged as 0 when `scanCompleted` is true and as 50
     * otherwise.
     */
    fun logProductTapped() {
        val data: EventData = EventData(339, 4)
        data.chainId = offerDetails.chainId
        data.numScanKicks = if (offerDetails.scanCompleted == true) 0 else offerDetails.kickAmount
        data.productFamilyId = offerDetails.productFamilyId
        val params: ViewLoggable.LogElementParams = ViewLoggable.LogElementParams()
        params.repeatable = true
        eventLogger?.logRecord(data)
    }

    /**
     * Built only from the updated tile, not from `offerDetails`. The hierarchy id is set only when
     * it is non-null, and a null taxonomy node falls back to the fixed "TaxonomyNodeIdOther"
     * category.
     */
    fun logScanSucceeded(updatedTileInfo: TileInfoV2) {
        val data: EventData = EventData()
        data.action = 46

        data.productFamilyId = updatedTileInfo.productFamilyId
        val productHierarchyId = updatedTileInfo.productHierarchyId
        if (productHierarchyId != null) {
            data.productHierarchyId = productHierarchyId
        }
        data.scanMissionId = updatedTileInfo.scanMissionId
        data.numKicks = updatedTileInfo.kickAmount
        val displayTaxonomyNodeId = updatedTileInfo.displayTaxonomyNodeId
        if (displayTaxonomyNodeId != null) {
            data.categoryId = displayTaxonomyNodeId
        } else {
            data.categoryId = "TaxonomyNodeIdOther"
        }

        eventLogger?.onElementDetected(data)
    }

    /**
     * Clears the skip flag, starts the full 60-second ticker, and saves the current time as the
     * countdown start, so that a later `checkScanCompletedState` can resume the countdown. Nothing
     * is saved when there is no product family id.
     */
    fun onAcceptSingleImageCapture() {
        singleImageCaptureSkipped = false
        onCountDownStart()

        viewModelScope.launch {
            offerDetails.productFamilyId?.let{productFamilyId->
                repository.saveCountdown(
                    SingleImageCaptureCountdown(
                        productFamilyId = productFamilyId,
                        timestamp = System.currentTimeMillis(),
                        isUserManualSkip = false
                    )
                )
            }
        }
    }

    /**
     * A call made while a ticker is active is ignored, even if it asks for a different time. The
     * UI changes only when the loop ends. A time of 60s takes 60 ticks, while 2.5s takes 3 ticks
     * (2.5, 1.5, 0.5, then -0.5), so partial seconds round up to whole ticks.
     */
    fun onCountDownStart(timeLeft: Duration = countdownDuration) {
        if (countDownJob?.isActive == true) return

        countDownJob = viewModelScope.launch{
            // Tick down the remaining time, then refresh the capture state
            var remaining = timeLeft
            while (remaining.isPositive()) {
                delay(tickInterval)
                remaining -= tickInterval
            }
            refreshCaptureState()
        }
    }

    /**
     * Returns early if the offer is not loaded, `kickAmount` is not set, the shelf-image scan is
     * already complete, there is no stored record, or the record has neither a manual skip nor a
     * timestamp. A manual skip marks the capture as skipped. A timestamp sets the skip flag from
     * its expiry and then either resumes the countdown or refreshes the state.
     */
    fun checkScanCompletedState() {
        if (!::offerDetails.isInitialized) return

        if (!offerDetails.kickAmount.isSet()) return

        if (offerDetails.shelfImageRecScanCompleted == true) return

        scanCompletion?.let {
            if (it.isUserManualSkip) {
                singleImageCaptureSkipped = true
                refreshCaptureState() // skipped → update UI
                return
            }
            val storedTime = it.timestamp ?: return
            singleImageCaptureSkipped = isTimestampExpired(storedTime)

            val captureState = offerDetails.singleImageCaptureStateOf(singleImageCaptureSkipped)

            if (captureState?.showCountDown == true) {
                // This value is the time still left. For a start 20,000 ms ago it is 60,000 −
                // 20,000 = 40,000 ms, so a 40-second countdown resumes. 40,500 ms becomes 40 s,
                // because whole-second division truncates. Zero or less means no countdown.
                val elapsed = countdownDuration.inWholeMilliseconds + storedTime - System.currentTimeMillis()
                if (elapsed > 0) {
                    val totalDuration = (elapsed / 1000).seconds
                    onCountDownStart(totalDuration)
                }
            } else {
                refreshCaptureState()
            }
        }
    }

    fun onUserCloseTutorial(){
        //updating state to close tutorial state dialog
        screenState.update {
            it.copy(showTutorial = false)
        }
        //saved in data store that dont need to show it for second time
        viewModelScope.launch {
            dataStore.setHasSeenSingleImageCaptureTutorial()
        }
    }

    /**
     * False for a null tile or a null product family id, so two null ids never count as a match.
     */
    fun isSameProductFamily(updatedTileInfo: TileInfoV2?): Boolean {
        return updatedTileInfo!=null && updatedTileInfo.productFamilyId!=null && updatedTileInfo.productFamilyId == offerDetails.productFamilyId
    }

    /**
     * `applyOfferDetails` must run first, because `refreshLocations` reads the `offerDetails`
     * field that it assigns.
     */
    private fun onOfferUpdated(offer: OfferDetails) {
        applyOfferDetails(offer)
        loadBundleOffers(offer)
        refreshLocations()
    }

    /**
     * Expired only when strictly more than 60,000 ms have passed. A timestamp exactly 60,000 ms
     * old is still inside the window.
     */
    private fun isTimestampExpired(
        timeStamp: Long
    ): Boolean {
        return System.currentTimeMillis() - timeStamp > countdownDuration.inWholeMilliseconds
    }

    /**
     * Removes the pending reminder only when both the location id and the product family id are
     * present; otherwise nothing happens.
     */
    fun markPostScanNotified() {
        offerDetails.locationId?.let { locationId ->
            offerDetails.productFamilyId?.let { productFamilyId ->
                postScanNotifications.removeProductFamily(
                    locationId,
                    productFamilyId
                )
            }
        }
    }

    /**
     * Marks the product unavailable through `TileUtils`, then watches the interop and recomputes
     * the not-available state on each true emission. Each call adds a collector that lasts as long
     * as `viewModelScope`.
     */
    fun reportProductUnavailability() {
        TileUtils.logAndMarkUnavailable(
            SKApp.getAppInstance().applicationContext,
            userAccount,
            notificationCenter,
            eventLogger,
            offerDetails.productFamilyId,
            offerDetails.chainId,
            offerDetails.locationId
        )
        //refresh
        viewModelScope.launch {
            offerDetailsInterop.observeOffer(offerDetails).collect{reported->
                if (reported){
                   screenState.update { it.copy(offerNotAvailableState = getOfferNotAvailableState()) }
                }
            }
        }
    }

    /**
     * Stores the id even when it is null. A null id leaves the screen state as it is, while a
     * non-null id resets the state to loading and starts the bundle collectors.
     */
    fun updateBundleId(bundleId: String?){
        this.bundleId=bundleId
        bundleId?.let {id->
            screenState.value= OfferDetailsScreenState(data = null, isLoading = true)
            loadOfferBundle(id)
        }

    }


    /**
     * Copies the current offer's chain, location, product family and title into the caller's spec;
     * the caller's object is changed in place.
     */
    fun fillOverlaySpec(overlaySpec: OverlaySpec) {
        overlaySpec.chainId = offerDetails.chainId
        overlaySpec.locationId = offerDetails.locationId
        overlaySpec.productFamilyId = offerDetails.productFamilyId
        overlaySpec.title = offerDetails.title
    }

    /**
     * Returns null only when `chainIds` is a non-null empty list. A null `chainIds` returns an
     * empty list. `locationIds` is replaced and refilled with one id per chain that has a nearby
     * location. For example, with chains [c1, c2] where only c2 is found, the result is [L2] and
     * `locationIds` is [L2's id].
     */
    private fun findNearbyLocations(): List<BasicLocationInfoV2>? {
        if (offerDetails.chainIds?.isEmpty() == true) return null
        (offerDetails.locationIds as? MutableList<String>)?.clear()
        offerDetails.locationIds = ArrayList()

        val nearbyLocations: MutableList<BasicLocationInfoV2> = mutableListOf()
        offerDetails.chainIds?.forEach {chainId->
            locationSearch.findLocation(chainId, null)?.let {locationInfoV2->
                nearbyLocations.add(locationInfoV2)
                // The growing list is cached again after each chain that adds a location.
                locationDataSource.cacheLocations(nearbyLocations)
                (offerDetails.locationIds as? MutableList<String>)?.add(locationInfoV2.locationId)
            }
        }
        return nearbyLocations
    }

    /**
     * Mirror of `updateBundleId`: it stores the id, and a non-null id resets the state and starts
     * collecting that offer.
     */
    fun updateOfferId(offerId: String?){
        this.offerId=offerId
        offerId?.let {id->
            screenState.value= OfferDetailsScreenState(data = null, isLoading = true)
            loadOfferDetails(id)
        }

    }

    /**
     * Sets the flag after one second; nothing here sets it back to false.
     */
    fun showSingleImageCaptureRewardAnimation(){
        viewModelScope.launch {
            delay(1000)
            screenState.update {
                it.copy(showSingleImageCaptureRewardAnimation = true)
            }
        }
    }

    /**
     * Shows the tutorial unconditionally; unlike `handleTutorialState`, it does not check the
     * stored flag.
     */
    fun showTutorialState(){
        screenState.update { it.copy(showTutorial = true) }
    }

    /**
     * Sorts the given list in place; the caller maps that same list afterwards.
     */
    private fun sortLocations(locations: List<BasicLocationInfoV2>) {
        Collections.sort(
            locations,
            LocationComparator(SKApp.getAppInstance().screenGlobals.distanceCalculator)
        )
    }

    /**
     * A null event is ignored. Each handled event removes its observers, so each registration made
     * in `refreshLocations` fires once.
     */
    override fun onNotification(event: String?, data: HashMap<String, Any>?) {
        if (event == null) return

        when (event) {
            "EventLocationsUpdated" -> {
                // Repeats the id lookup that returned null when the observer was registered.
                val locations = locationDataSource.getLocations(offerDetails.locationIds);

                applyLocationInfo(locations);
                notificationCenter?.removeObserverForEvent(this, "EventLocationsUpdated");
            }

            "NearbyLocationsUpdated","NearbyLocationsFailed" -> {
                // Success and failure are handled the same way: nearby locations are read from
                // whatever `locationSearch` holds now.
                applyLocationInfo(findNearbyLocations())
                notificationCenter?.removeObserverForEvent(this, "NearbyLocationsUpdated")
                notificationCenter?.removeObserverForEvent(this, "NearbyLocationsFailed")
            }
        }
    }

    /**
     * Removes all three observers whether or not they were registered, so no callback can reach
     * this instance after it is cleared.
     */
    override fun onCleared() {
        notificationCenter?.removeObserverForEvent(this, "EventLocationsUpdated")
        notificationCenter?.removeObserverForEvent(this, "NearbyLocationsUpdated")
        notificationCenter?.removeObserverForEvent(this, "NearbyLocationsFailed")
        super.onCleared()
    }


}
