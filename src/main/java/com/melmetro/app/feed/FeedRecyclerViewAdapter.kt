package com.melmetro.app.feed

import app.api.FetchResultListener
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.controllers.ViewHolderListener
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewabilityListener
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.ReloadFooterTileViewHolderConfigurator
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.view.recyclerView.SKRecyclerView
import network.ApiResponse2
import com.melmetro.fetchers.ClientError
import com.melmetro.fetchers.DataResponse
import app.feed.decoration.TileViewHolder
import java.lang.ref.WeakReference

/**
 * Recycler adapter that loads pages of tiles through a [PageSource] and hands them on to [FeedAdapter].
 */
open class FeedRecyclerViewAdapter @JvmOverloads constructor(
    screenGlobals: ScreenGlobals,
    appScreen: AppScreen,
    callback: Any?, // a PageSource, or an IFeedRecyclerViewAdapterCallback of the screens written against the older adapter
    recyclerView: SKRecyclerView?,
    supportedTileTypes: Collection<Int>,
    additionalUserEventCoordinators: ArrayList<ViewabilityListener>?,
    scrollOrientation: Int = 1
) : FeedAdapter(
    screenGlobals,
    appScreen,
    recyclerView,
    supportedTileTypes,
    additionalUserEventCoordinators,
    scrollOrientation
), ViewHolderListener, FetchResultListener, ReloadFooterTileViewHolderConfigurator.ReloadCallback, INotificationObserver {

    enum class PageStatus {
        SUCCESS, SUCCESS_CLEAR, FAIL, FAIL_AUTOFETCH,
        FAIL_RELOAD, FAIL_OFFLINE_EDUCATION, NO_CONTENT
    }

    @JvmField
    var pageKey: String? = null
    @JvmField
    var pendingResponse: PageResponse? = null
    @JvmField
    var pageSourceRef: WeakReference<PageSource>? = null
    private var pendingRequest: IAPIObject? = null
    private var prepend = false  // if true, we're prepending a page to an existing list.
    @JvmField
    var savePageResponse = false
    private var autoFetching = false
    private var pageResponseListener: PageResponseListener? = null

    class PageResponse {
        @JvmField
        var tiles: MutableList<TileInfoV2>? = null
        @JvmField
        var status: PageStatus? = null
        @JvmField
        var pageKey: String? = null
        @JvmField
        var noContentMessage: String? = null
    }

    fun interface PageResponseListener {
        fun onPageResponse(pageResponse: PageResponse)
    }

    interface PageSource {
        fun createRequest(pageKey: String?): IAPIObject?
        fun handleResponse(request: IAPIObject?, response: ApiResponse2?): PageResponse?
    }

    /** The page callback of the older adapter: builds the request for a page key and parses its response. */
    interface IFeedRecyclerViewAdapterCallback {
        fun getPageRequest(pageKey: String?): IAPIObject?
        fun processResponse(request: IAPIObject?, response: DataResponse?): PageResponse?
    }

    /** Serves an [IFeedRecyclerViewAdapterCallback] (held weakly, like every page source) as a [PageSource]. */
    class CallbackPageSource(callback: IFeedRecyclerViewAdapterCallback) : PageSource {
        private val callbackRef = WeakReference(callback)

        override fun createRequest(pageKey: String?): IAPIObject? = callbackRef.get()?.getPageRequest(pageKey)

        override fun handleResponse(request: IAPIObject?, response: ApiResponse2?): PageResponse? {
            val dataResponse = response?.let {
                DataResponse(it.success, it.httpStatusCode, if (it.errorCode != 0) ClientError(it.errorCode, null) else null,
                    it.data, it.headers, it.commRequest)
            }
            return callbackRef.get()?.processResponse(request, dataResponse)
        }
    }

    // keeps the wrapper of an older callback alive as long as the adapter
    private val callbackPageSource: PageSource? =
        (callback as? IFeedRecyclerViewAdapterCallback)?.let { CallbackPageSource(it) }

    init {
        pageSourceRef = WeakReference(callback as? PageSource ?: callbackPageSource)
    }

    override fun onLoad() {
        super.onLoad()
        fetchPage(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingRequest?.let {
            RetrofitUtils.cancelCallsFor(it)
            pendingRequest = null
        }
    }

    override fun onFailure(request: IAPIObject, response: ApiResponse2) {
    }

    override fun onResponse(request: IAPIObject, response: ApiResponse2) {
        // The source is held weakly, so once it has been collected or unregisterObservers has
        // nulled pageSourceRef, responses are dropped without touching the list.
        val _callback = pageSourceRef?.get() ?: return
        removeSpinnerTile()
        // Only the response to the latest request is used; a request replaced by refresh or
        // cancelled by clear is ignored here, though the spinner tile is still removed.
        if (request === pendingRequest) {
            pendingRequest = null
            val pageResponse = _callback.handleResponse(request, response)

            // While prepending, the parsed page is applied at once and is never saved.
            if (prepend) {
                if (pageResponse != null) {
                    handlePageResponse(pageResponse)
                }
                return
            }

            // With savePageResponse set, the page is held until applyPendingResponse; fetchPage
            // refuses to start another request while it is held.
            if (savePageResponse) {
                pendingResponse = pageResponse
            } else {
                if (pageResponse != null) {
                    handlePageResponse(pageResponse)
                }
            }
        }
    }

    override fun onBindViewHolder(viewHolder: TileViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        // A view type of -1 is the placeholder tile added for the last page, so binding it starts
        // the next fetch; fetchPage makes repeated binds harmless while a request is in flight.
        if (viewHolder.itemViewType == -1) {
            fetchPage(false)
        }
    }

    open fun cancelPendingRequest() {
        pendingRequest?.let {
            RetrofitUtils.cancelCallsFor(it)
            pendingRequest = null
        }

        autoFetching = false
    }

    fun fetchNextPage() {
        fetchPage(false)
    }

    open fun fetchPage(isAutoFetch: Boolean) {
        // Fetch the page only if there is a callback and no pending request or pending response.
        val _callback = pageSourceRef?.get() ?: return

        // At most one request runs at a time; a second call is dropped rather than queued.
        if (pendingRequest != null) {
            return
        }

        if (pendingResponse != null) {
            return
        }

        // The flag is set before the request is sent, so handlePageResponse sees it when the
        // failure arrives and skips the status tiles.
        autoFetching = isAutoFetch
        // A null pageKey asks the source for the first page; if createRequest returns null,
        // nothing is fetched and pendingRequest stays null.
        pendingRequest = _callback.createRequest(pageKey)
        pendingRequest?.let {
            SKAPIRetrofit.fetch(it, this)
        }

    }

    fun isAutoFetching(): Boolean {
        return autoFetching
    }

    override fun unregisterObservers() {
        super.unregisterObservers()
        pendingRequest?.let {
            RetrofitUtils.cancelCallsFor(it)
            pendingRequest = null
        }
        pageSourceRef = null
    }

    /**
     * Takes this adapter's scroll tracker (which binds and releases tile images as holders attach
     * and recycle) off its recycler view, for screens that share one view between adapters;
     * attachScrollTracker puts it back.
     */
    fun unregisterImageController() {
        scrollTracker.recyclerView?.get()?.removeModule(scrollTracker)
    }

    fun getPageResponseListener(): PageResponseListener? {
        return pageResponseListener
    }

    fun isPrepend(): Boolean {
        return prepend
    }

    override fun clear() {
        super.clear()
        cancelPendingRequest()
        savePageResponse = false
        pendingResponse = null
        pageKey = null
    }

    open fun handlePageResponse(pageResponse: PageResponse) {
        // Add the page's tiles on success, or a status tile on failure unless auto-fetching.
        val status = pageResponse.status
        if (status == PageStatus.SUCCESS || status == PageStatus.SUCCESS_CLEAR) {
            if (status == PageStatus.SUCCESS_CLEAR) {
                // Clearing also resets pageKey and cancels any request, so the new key is read
                // only after this.
                clear()
            }
            pageKey = pageResponse.pageKey
            // An empty or null key means the last page. An empty tile list then gets a -1
            // placeholder, but only when the list is non-null, because add is guarded by ?.
            if (pageKey.isNullOrEmpty()) {
                val tiles = pageResponse.tiles
                if (tiles == null || tiles.isEmpty()) {
                    val placeHolder = TileInfoV2()
                    placeHolder.type = -1
                    pageResponse.tiles?.add(placeHolder)
                }
            }

            // Hand the page response to the listener when the feature flag is on
            val pageResponseListener: PageResponseListener? = pageResponseListener
            // With the flag on and a listener set, tiles are never added here; plain SUCCESS pages
            // are dropped entirely.
            if (FeatureFlagHelper.isDiscoverPremiumVideoLayerEnabled() && pageResponseListener != null) {
                // only a cleared page is passed to the listener
                if (pageResponse.status == PageStatus.SUCCESS_CLEAR) {
                    pageResponseListener.onPageResponse(pageResponse)
                }
            } else {
                // When prepending, update the tiles; otherwise append them
                pageResponse.tiles?.let {
                    if (prepend) {
                        updateTiles(filterTileList(it))
                    } else {
                        // The tiles are copied so that later changes to the response's list do not
                        // reach the adapter.
                        appendTiles(ArrayList(it))
                    }
                }
            }
        } else if (!autoFetching) {
            when (status) {
                PageStatus.FAIL_RELOAD -> {
                    addFooterTile()
                }

                PageStatus.FAIL_OFFLINE_EDUCATION -> {
                    addProgressTile()
                }

                PageStatus.NO_CONTENT -> {
                    addNoContentTile(pageResponse.noContentMessage)
                }

                else -> {}
            }
        }

        // fetchPage runs before pageKey is nulled, so the request is built with the new key. With
        // a request still pending, the call does nothing, yet the key is cleared anyway.
        if (hasPageKey()) {
            fetchPage(false)
            pageKey = null
        }
    }

    fun hasPageKey(): Boolean {
        return pageKey != null
    }

    fun isAutoFetchInProgress(): Boolean {
        return autoFetching
    }

    open fun hasPendingRequest(): Boolean {
        return pendingRequest != null
    }

    fun loadMoreIfKeyExists() {
        if (!TypeUtils.isNullOrEmpty(pageKey)) {
            addEmptyPlaceholder()
        }
    }

    fun applyPendingResponse() {
        val response = pendingResponse
        savePageResponse = false
        pendingResponse = null
        response?.let {
            handlePageResponse(it)
        }
    }

    fun setAutoFetching(fetching: Boolean) {
        autoFetching = fetching
    }

    fun setPageResponseListener(listener: PageResponseListener?) {
        pageResponseListener = listener
    }

    fun setSavePageResponse(shouldSave: Boolean) {
        savePageResponse = shouldSave
    }

    fun setPrepend(prepend: Boolean) {
        this.prepend = prepend
    }

    open fun refresh() {
        val _pageSource = pageSourceRef?.get()
        if (_pageSource != null) {
            pendingRequest?.let {
                RetrofitUtils.cancelCallsFor(it)
                pendingRequest = null
            }

            // Unlike fetchPage, this ignores pendingResponse and always asks for the first page.
            // pageKey and the tiles already shown are left unchanged.
            pendingRequest = _pageSource.createRequest(null)
            pendingRequest?.let {
                SKAPIRetrofit.fetch(it, this)
            }
        }
    }
}
