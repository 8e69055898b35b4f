/*
 * Keeps a paged store list for the user's bucketed location and publishes it as LiveData, driven
 * by a table-based state machine. Public calls, lifecycle callbacks, notification-center events,
 * the refresh timer, location callbacks and network responses each become an Input passed to
 * applyInput. applyInput looks up the current status in stateTransitions, stores and posts the new
 * status when it changes, and then runs the paired action. Actions either request a location or
 * send a GetStoreListRequest, whose answer returns through onResponse and feeds the next Input.
 * All of these paths share the mutable fields, and the refresh timer runs on the main looper.
 */
package com.melmetro.app.model

import android.location.Location
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.api.FetchResultListener
import app.device.ConnectivityChecker
import app.sdk.SdkHolder
import util.roundToPrecision as roundTo
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIEndpoints
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.GetStoreListRequest
import com.melmetro.app.fetchers.api.skapi.GetStoreListResponse
import com.melmetro.app.fetchers.api.skapi.StoreListBonusDetails
import com.melmetro.app.model.StoreListManager.StoreListManagerAction.DoAutoFetchNextPage
import com.melmetro.app.model.StoreListManager.StoreListManagerAction.DoFetchInitialPage
import com.melmetro.app.model.StoreListManager.StoreListManagerAction.DoFetchNextPage
import com.melmetro.app.model.StoreListManager.StoreListManagerAction.DoForceFetchInitialPage
import com.melmetro.app.model.StoreListManager.StoreListManagerAction.DoRefreshLocationIfNeeded
import com.melmetro.app.model.StoreListManager.StoreListManagerAction.DoTriggerLocationUpdate
import com.melmetro.app.model.StoreListManager.StoreListManagerAction.NoOp
import com.melmetro.app.remoteconfig.LocationPrecisionConfig
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.RetrofitUtils
import events.Event as SingleUseEvent
import com.melmetro.logging.Area
import com.melmetro.logging.LoggerManager
import com.melmetro.sdk.core.PermissionsUtility
import com.melmetro.sdk.presence.LocationUpdateListener
import com.melmetro.utilities.GeoUtilities
import network.ApiResponse2

/**
 * The lifecycle defaults to the process lifecycle, so ON_START and ON_STOP follow the whole app
 * entering and leaving the foreground. The config object supplies the number of fraction digits
 * passed to roundTo when a request is built.
 */
class StoreListManager(
    val lifecycle: Lifecycle = ProcessLifecycleOwner.get().lifecycle,
    val remoteConfigInterop: LocationPrecisionConfig = LocationPrecisionConfig()
) : INotificationObserver, FetchResultListener, LifecycleObserver {

    /**
     * Held in storeList.status and posted to observers. onResponse accepts a response only in the
     * two loading statuses. STORE_LIST_MORE versus STORE_LIST_COMPLETE records whether the last
     * response carried a non-empty page key.
     */
    enum class StoreListStatus {
        NO_LOCATION,
        INITIAL_LOADING,
        PAGE_LOADING,
        PAGE_LOAD_FAIL,
        INITIAL_LOAD_FAIL,
        STORE_LIST_COMPLETE,
        STORE_LIST_MORE,
    }

    /**
     * Events fed into applyInput. An input with no entry for the current status in
     * stateTransitions runs NoOp and leaves the status unchanged.
     */
    enum class Input {
        LocationUpdated,
        RefreshTimerFired,
        // Set as enum. Use GetFirstPage() public method
        GetFirstPage,
        OnResponseError,
        OnSuccessListComplete,
        OnSuccessPageFetch,
        // set as enum. Use GetNextPage() public method
        GetNextPage,
        AutoFetchNextPage,
    }

    /**
     * Side effect paired with a transition. Each subclass captures the manager, and applyInput
     * runs it after the new status has been stored and posted. name only labels the action.
     */
    sealed class StoreListManagerAction(
        val name: String,
        val executeAction: () -> Unit) {
        data class DoTriggerLocationUpdate(val manager: StoreListManager): StoreListManagerAction("DoTriggerLocationUpdate", {
            manager.requestLocation()
        })

        // Requests a location only while a refresh is pending.
        data class DoRefreshLocationIfNeeded(val manager: StoreListManager): StoreListManagerAction("DoRefreshLocationIfNeeded", {
            if (manager.refreshTimerPending) {
                manager.requestLocation()
            }
        })

        /**
         * Sends a first-page request (null page key) without cancelling anything, and is used from
         * statuses where the table expects no fetch to be running.
         */
        data class DoFetchInitialPage(val manager: StoreListManager): StoreListManagerAction("DoFetchInitialPage", {
            manager.sendFetchRequest(false, null)
        })

        /**
         * Used when a new location arrives during a fetch: the current call is cancelled and
         * forgotten before a first-page request for the new coordinates replaces it in request.
         */
        data class DoForceFetchInitialPage(val manager: StoreListManager): StoreListManagerAction("DoForceFetchInitialPage", {
            manager.cancelInFlightRequest()
            manager.sendFetchRequest(false, null)
        })

        /**
         * Continues from the page key stored by the last successful response.
         */
        data class DoFetchNextPage(val manager: StoreListManager): StoreListManagerAction("DoFetchNextPage", {
            manager.sendFetchRequest(false, manager.pageKey)
        })

        /**
         * Same fetch as DoFetchNextPage, but sets isAutoFetch, which onResponse copies into
         * storeList.autoFetch.
         */
        data class DoAutoFetchNextPage(val manager: StoreListManager): StoreListManagerAction("DoAutoFetchNextPage", {
            manager.sendFetchRequest(true, manager.pageKey)
        })

        /**
         * Shared by transitions that only change the status, and also the fallback when no
         * transition matches.
         */
        object NoOp : StoreListManagerAction("NoOp", {

        })
    }
    /**
     * Single state object that is mutated in place and reposted, so observers receive the same
     * instance every time.
     */
    private lateinit var storeList: StoreListState

    private val logTag = StoreListManager::class.simpleName

    /**
     * Main-looper handler that only carries the refresh timer, so removeCallbacksAndMessages(null)
     * on it clears any pending timer.
     */
    private lateinit var handler: Handler

    private lateinit var storeListData: MutableLiveData<StoreListState>
    /**
     * Receives a true event when requestLocation cannot ask the SDK while someone observes it, or
     * when the SDK delivers a null location.
     */
    private var locationFailedEvent = MutableLiveData<SingleUseEvent<Boolean>>()


    private fun pairWith(action: StoreListManagerAction, state: StoreListStatus):
        Pair<StoreListManagerAction, StoreListStatus> {
        return Pair(action, state)
    }

    /**
     * Transition table keyed first by current status, then by input, giving the action and the
     * next status. Example: in STORE_LIST_MORE, GetNextPage yields DoFetchNextPage and
     * PAGE_LOADING. In STORE_LIST_COMPLETE the same input has no entry, so it falls back to NoOp
     * with no change. LocationUpdated during either loading status forces a restart from the first
     * page. GetFirstPage is handled only in NO_LOCATION and INITIAL_LOAD_FAIL.
     */
    private val stateTransitions = mapOf(
        StoreListStatus.NO_LOCATION to mapOf(
            Input.LocationUpdated to pairWith(
                DoFetchInitialPage(this),
                StoreListStatus.INITIAL_LOADING),
            Input.RefreshTimerFired to pairWith(
                DoTriggerLocationUpdate(this),
                StoreListStatus.NO_LOCATION),
            Input.GetFirstPage to pairWith(
                DoTriggerLocationUpdate(this),
                StoreListStatus.NO_LOCATION))
        ,
        StoreListStatus.INITIAL_LOADING to mapOf(
            Input.LocationUpdated to pairWith(
                DoForceFetchInitialPage(this),
                StoreListStatus.INITIAL_LOADING),
            Input.RefreshTimerFired to pairWith(
                DoRefreshLocationIfNeeded(this),
                StoreListStatus.INITIAL_LOADING),
            Input.OnResponseError to pairWith(
                NoOp,
                StoreListStatus.INITIAL_LOAD_FAIL),
            Input.OnSuccessListComplete to pairWith(
                NoOp,
                StoreListStatus.STORE_LIST_COMPLETE),
            Input.OnSuccessPageFetch to pairWith(
                NoOp,
                StoreListStatus.STORE_LIST_MORE)
        ),
        StoreListStatus.PAGE_LOADING to mapOf(
            Input.LocationUpdated to pairWith(
                DoForceFetchInitialPage(this),
                StoreListStatus.INITIAL_LOADING),
            Input.RefreshTimerFired to pairWith(
                DoRefreshLocationIfNeeded(this),
                StoreListStatus.PAGE_LOADING),
            Input.OnResponseError to pairWith(
                NoOp,
                StoreListStatus.PAGE_LOAD_FAIL),
            Input.OnSuccessListComplete to pairWith(
                NoOp,
                StoreListStatus.STORE_LIST_COMPLETE),
            Input.OnSuccessPageFetch to pairWith(
                NoOp,
                StoreListStatus.STORE_LIST_MORE),
        ),
        StoreListStatus.PAGE_LOAD_FAIL to mapOf(
            Input.LocationUpdated to pairWith(
                DoFetchInitialPage(this),
                StoreListStatus.INITIAL_LOADING),
            Input.RefreshTimerFired to pairWith(
                DoRefreshLocationIfNeeded(this),
                StoreListStatus.PAGE_LOAD_FAIL),
            Input.GetNextPage to pairWith(
                DoFetchNextPage(this),
                StoreListStatus.PAGE_LOADING),
            Input.AutoFetchNextPage to pairWith(
                DoAutoFetchNextPage(this),
                StoreListStatus.PAGE_LOADING),
        ),
        StoreListStatus.INITIAL_LOAD_FAIL to mapOf(
            Input.LocationUpdated to pairWith(
                DoFetchInitialPage(this),
                StoreListStatus.INITIAL_LOADING),
            Input.RefreshTimerFired to pairWith(
                DoRefreshLocationIfNeeded(this),
                StoreListStatus.INITIAL_LOAD_FAIL),
            Input.GetFirstPage to pairWith(
                DoFetchInitialPage(this),
                StoreListStatus.INITIAL_LOADING)),
        // If the list is complete, there is nothing to fetch.
        StoreListStatus.STORE_LIST_COMPLETE to mapOf(
            Input.LocationUpdated to pairWith(
                DoFetchInitialPage(this),
                StoreListStatus.INITIAL_LOADING),
            Input.RefreshTimerFired to pairWith(
                DoRefreshLocationIfNeeded(this),
                StoreListStatus.STORE_LIST_COMPLETE)
        ),
        StoreListStatus.STORE_LIST_MORE to mapOf(
            Input.LocationUpdated to pairWith(
                DoFetchInitialPage(this),
                StoreListStatus.INITIAL_LOADING),
            Input.RefreshTimerFired to pairWith(
                DoRefreshLocationIfNeeded(this),
                StoreListStatus.STORE_LIST_MORE),
            Input.GetNextPage to pairWith(
                DoFetchNextPage(this),
                StoreListStatus.PAGE_LOADING),
            Input.AutoFetchNextPage to pairWith(
                DoAutoFetchNextPage(this),
                StoreListStatus.PAGE_LOADING),
        ),
    )

    /**
     * Key sent with the next fetch. null makes onResponse treat the next answer as a first page.
     */
    private var pageKey: String? = null
    /**
     * Holds the bucket center derived from the last location, not the raw fix.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var hasLocation = false
    private var isAutoFetch = false

    private var request: GetStoreListRequest? = null
    private var foregrounded = false
    /**
     * True at start, until a first page loads successfully, and again each time the timer fires.
     * While it is true, RefreshTimerFired and coming to the foreground request a location.
     */
    private var refreshTimerPending = true
    /**
     * Set by scheduleRefresh and consumed by the next sendFetchRequest, which evicts the cached
     * store-list response once.
     */
    private var refreshPending = false

    /**
     * Keeps at most one timer pending: existing callbacks are removed before a new one is posted
     * 15 * 60 * 1000 = 900000 ms ahead.
     */
    private fun scheduleRefreshTimer() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ onRefreshTimerFired() }, 15 * 60 * 1000L)
    }

    /**
     * The flag is set before the input so DoRefreshLocationIfNeeded, which most statuses map this
     * input to, requests a location. In NO_LOCATION the input requests one unconditionally.
     */
    private fun onRefreshTimerFired() {
        refreshTimerPending = true
        applyInput(storeList.status, Input.RefreshTimerFired)
    }

    /**
     * With no request stored, this does nothing.
     */
    private fun cancelInFlightRequest() {
        val req = request
        if (req != null) {
            RetrofitUtils.cancelCallsFor(req)
            request = null
        }
    }

    /**
     * One listener instance is reused for every location request.
     */
    private val locationListener = LocationUpdateListener { location ->
        onLocationReceived(location)
    }

    /**
     * Asks the SDK for a location only when the network is available, the app is foregrounded,
     * location permission is granted and the SDK is initialized. The status itself is never
     * changed here.
     */
    private fun requestLocation() {
        val app = SKApp.getInstance()

        var hadSharedLocation = false

        if (!ConnectivityChecker.isNetworkUnavailable(app)
            && foregrounded
            && PermissionsUtility.hasLocationPermission(app)
            && SdkHolder.isInitialized()) {
            if (SdkHolder.getClient() != null) {
                SdkHolder.getClient().locationManager.getLocationOrTriggerUpdate(locationListener)
            }
            hadSharedLocation = true
        }

        // The failure is reported only when locationFailedEvent has active observers; otherwise a
        // skipped request goes unreported.
        if (locationFailedEvent.hasActiveObservers() && !hadSharedLocation) {
            // send a failed event for the location
            Log.i(logTag,"Failed to send location update request.")
            locationFailedEvent.postValue(SingleUseEvent(true))
        }
    }

    /**
     * A non-null location is replaced by the bucket center GeoUtilities returns for it, and
     * LocationUpdated then drives the state machine. A null location only posts a failure.
     */
    private fun onLocationReceived(location: Location?) {
        if (location == null) {
            locationFailedEvent.postValue(SingleUseEvent(true))
        } else {
            // Bucket size in meters (a quarter mile)
            val stdZoom = 402.336
            val bucket = GeoUtilities.getBucketCenter(location.latitude, location.longitude, stdZoom)
            latitude = bucket[0]
            longitude = bucket[1]
            hasLocation = true
            applyInput(storeList.status, Input.LocationUpdated)
        }
        // Runs for null and non-null results alike, so each location callback pushes the next
        // timer firing 15 minutes out.
        scheduleRefreshTimer()
    }

    /**
     * Callers pass storeList.status as currentState. The status is stored and posted only when it
     * changes, so a self-loop such as RefreshTimerFired in STORE_LIST_MORE posts nothing. Example:
     * in INITIAL_LOADING, OnSuccessPageFetch sets STORE_LIST_MORE, posts it, then runs NoOp.
     */
    fun applyInput(currentState: StoreListStatus, input: Input) {
        val (action, newState) = stateTransitions[currentState]?.get(input)
            ?: Pair(NoOp, currentState)
        if (currentState != newState) {
            storeList.status = newState
            storeListData.postValue(storeList)

        }
        // Because the action runs after the status update, any input it later triggers starts from
        // the new status.
        action.executeAction()
        "$currentState + $input -> ${action.name} => $newState"
    }

    /**
     * foregrounded is set first so requestLocation passes its check. A location is then requested
     * only if a refresh is pending.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        foregrounded = true
        DoRefreshLocationIfNeeded(this).executeAction()
    }

    /**
     * While this is false, requestLocation never asks the SDK for a location.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        foregrounded = false
    }

    /**
     * Creates the handler, subscribes to the listed notification-center events, and resets every
     * field to its starting value. Without a notification center, no notification triggers a
     * refresh.
     */
    private fun initialize() {
        val looper = Looper.getMainLooper()
        handler = Handler(looper)
        val center = SKApp.getInstance().notificationCenter
        if (center != null) {
            center.addObserver(this, "UserAccountIdChangedEvent", false)
            center.addObserver(this, "EventReceiptScanUploaded", false)
            center.addObserver(this, "WalkinControllerWalkinSucceededEvent", false)
            center.addObserver(this, "ScanBCSucceeded", false)
            center.addObserver(this, "offlineScanFailed", false)
            center.addObserver(this, "offlineScanBarcodeReady", false)
            center.addObserver(this, "offlineScanBarcodeEnqueued", false)
            center.addObserver(this, "EventVideoAwardRequestCompleted", false)
            center.addObserver(
                this,
                "eventOnlineStoreClickSucceeded",
                false,
            )
            center.addObserver(
                this,
                "eventOnlineOfferClickSucceeded",
                false,
            )
        }
        storeList = StoreListState()
        storeListData = MutableLiveData(storeList)
        pageKey = null
        latitude = 0.0
        longitude = 0.0
        hasLocation = false
        isAutoFetch = false
        request = null
        foregrounded = false
        refreshTimerPending = true
        refreshPending = false
        // Registered last because the lifecycle may dispatch ON_START to a new observer at once,
        // and that callback needs the handler, storeList and flags in place.
        lifecycle.addObserver(this)
    }



    init {
        initialize()
    }

    // Clears the cached store list response on the next fetch and requests a fresh location.
    private fun scheduleRefresh() {
        // Set before the location request so that whichever fetch runs next evicts the cache.
        refreshPending = true
        refreshWithoutClear()
    }

    /**
     * Only requests a location. The fetch follows when a location arrives, and the current status
     * decides between a plain and a forced first-page fetch.
     */
    fun refreshWithoutClear() {
        Log.i(logTag,"tryRefreshWithoutClear: currentState: ${storeList.status}ManagerState")
        requestLocation()
    }

    /**
     * Each subscribed event triggers the same cache-clearing refresh; events not listed are
     * ignored.
     */
    override fun onNotification(event: String?, body: HashMap<String, Any>?) {
        when (event) {
            "UserAccountIdChangedEvent",
            "EventReceiptScanUploaded",
            "WalkinControllerWalkinSucceededEvent",
            "ScanBCSucceeded",
            "offlineScanFailed",
            "offlineScanBarcodeReady",
            "offlineScanBarcodeEnqueued",
            "EventVideoAwardRequestCompleted",
            "eventOnlineStoreClickSucceeded",
            "eventOnlineOfferClickSucceeded" -> {
                // A pending timer is restarted here; scheduleRefresh leads to a location request,
                // and each received location schedules the timer again.
                handler.removeCallbacksAndMessages(null)
                scheduleRefreshTimer()
                scheduleRefresh()
            }
        }
    }

    /**
     * A response is dropped in any status other than the two loading ones. A null raw response and
     * an unsuccessful one both become OnResponseError, setting page to 1 or to the error code
     * respectively.
     */
    override fun onResponse(response: IAPIObject?, rawResponse: ApiResponse2?) {
        if (storeList.status != StoreListStatus.INITIAL_LOADING
            && storeList.status != StoreListStatus.PAGE_LOADING) {
            Log.i(logTag, "Received response in wrong state")
            return
        }

        val logger = LoggerManager.getInstance().helper
        logger.info(Area.ANALYTIC.value, "StoreListManager: processResponse")

        // A null stored key means this answers a first-page request. Only then are promo and
        // online-store tiles added, while store tiles are appended for every page.
        val shouldClear = pageKey == null
        storeList.refreshing = shouldClear
        val oldStatus = storeList.status
        storeList.autoFetch = isAutoFetch

        if (rawResponse == null) {
            storeList.page = 1
            applyInput(storeList.status, Input.OnResponseError)
        } else if (rawResponse.success && rawResponse.data != null) {
            // Lists are reset only for an initial load, so a next-page response appends to the
            // existing tiles. Clearing refreshTimerPending stops timer-driven location requests
            // until the timer fires again.
            if (oldStatus == StoreListStatus.INITIAL_LOADING) {
                storeList.allTiles = ArrayList()
                storeList.firstTiles = ArrayList()
                storeList.secondTiles = ArrayList()
                storeList.bonusDetails = StoreListBonusDetails()
                refreshTimerPending = false
            }
            val oData = rawResponse.data
            // A successful response carrying any other data type is handled as an error.
            if (oData !is GetStoreListResponse) {
                storeList.page = 1
                applyInput(storeList.status, Input.OnResponseError)
            } else {
                // Stored before the transition so that DoFetchNextPage continues from it.
                pageKey = oData.pageKey
                if (oData.promoTiles != null && shouldClear) {
                    storeList.allTiles?.addAll(oData.promoTiles!!)
                }
                if (oData.onlineStoreTiles != null && shouldClear) {
                    storeList.secondTiles?.addAll(oData.onlineStoreTiles!!)
                }
                if (oData.storeTiles != null) {
                    storeList.firstTiles?.addAll((oData.storeTiles)!!)
                }
                if (oData.storeListBonusDetails != null) {
                    storeList.bonusDetails = oData.storeListBonusDetails
                }
                // A null or empty key marks the last page: key "abc" leads to STORE_LIST_MORE,
                // while "" leads to STORE_LIST_COMPLETE.
                if (oData.pageKey == null || oData.pageKey.isEmpty()) {
                    applyInput(storeList.status, Input.OnSuccessListComplete)
                } else {
                    applyInput(storeList.status, Input.OnSuccessPageFetch)
                }
            }
        } else {
            storeList.page = rawResponse.errorCode
            applyInput(storeList.status, Input.OnResponseError)
        }
    }

    override fun onFailure(error: IAPIObject?, rawResponse: ApiResponse2?) {
    }

    /**
     * Builds a request from the stored bucket coordinates and, when the SDK has one, the device's
     * current location, both passed through roundTo with the configured digits. The given key is
     * sent as previousPageKey and also stored, so a first-page call resets pageKey to null. The
     * returned string only describes the call, and the action lambdas ignore it.
     */
    private fun sendFetchRequest(isAutoFetch: Boolean, pageKey: String?): String {
        val result = "sendFetchRequest($isAutoFetch, ${pageKey}==null)"
        request = GetStoreListRequest()
        this.isAutoFetch = isAutoFetch
        val digits = remoteConfigInterop.getLocationFractionDigits()
        request!!.latitude = latitude.roundTo(digits)
        request!!.longitude = longitude.roundTo(digits)

        val currentLocation = if (SdkHolder.getClient() != null) {
            SdkHolder.getClient().locationManager.currentLocation
        } else {
            null
        }
        if (currentLocation != null) {
            request!!.userLatitude = currentLocation.latitude.roundTo(digits)
            request!!.userLongitude = currentLocation.longitude.roundTo(digits)
        }

        // Drops the cached store list response after a refresh was requested.
        if (refreshPending) {
            // The endpoint map must contain this key, because a missing entry throws at the !!.
            val endpoint = SKAPIEndpoints.SKAPIEndpointsMap["GetStoreListRequest"]
            RetrofitUtils.evictCacheMatching(endpoint!!.path)
            refreshPending = false
        }

        request!!.previousPageKey = pageKey
        this.pageKey = request!!.previousPageKey
        request!!.targetType = 3
        val didInfo = SKApp.getInstance().deviceInfo
        val advIdInfo = didInfo?.getAdvertisingIdInfo()
        if (advIdInfo != null) {
            request!!.advertisingId = advIdInfo.id
        }
        // The manager is passed as the listener, so success answers return through onResponse.
        request?.let { SKAPIRetrofit.getStoreList(it, this) }
        return result
    }

    /**
     * These entry points only feed inputs, and the current status decides the effect; for example,
     * getNextPage in STORE_LIST_COMPLETE does nothing.
     */
    fun getFirstPage() { applyInput(storeList.status, Input.GetFirstPage) }
    fun getNextPage() { applyInput(storeList.status, Input.GetNextPage) }
    fun autoFetchNextPage() { applyInput(storeList.status, Input.AutoFetchNextPage) }
    /**
     * Unlike refreshWithoutClear, this marks the cached response for eviction before requesting a
     * location.
     */
    fun refresh() {
        scheduleRefresh()
    }

    /**
     * Exposed as LiveData so callers can observe but cannot post.
     */
    fun getLocationFailedEvent(): LiveData<SingleUseEvent<Boolean>> = locationFailedEvent

    fun getStoreListData(): LiveData<StoreListState> = storeListData
}
