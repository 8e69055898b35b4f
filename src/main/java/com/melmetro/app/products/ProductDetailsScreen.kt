/*
 * Shows one product's details above a paged feed of similar products. On first show it builds the
 * product tile from the "product_id" and "chain_id" params and asks the product manager to fetch
 * the product. It then waits for a "productUpdated" or "productUpdateFailed" notification, which
 * either inserts the product tiles or shows a no-network tile. Similar products flow through the
 * adapter's PageSource callbacks: createRequest builds a location-based request and handleResponse
 * turns each reply into tiles. When no location is known, a location listener defers loading until
 * an update arrives, and updateParams resets state when the product id changes.
 */
package com.melmetro.app.products

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.melmetro.app.R
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.feed.ClientExtendedTileInfoV2
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.EntityToken
import com.melmetro.app.fetchers.api.skapi.GetSimilarProductsRequest
import com.melmetro.app.fetchers.api.skapi.GetSimilarProductsResponse
import com.melmetro.app.fetchers.api.skapi.Product
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.sdk.presence.LocationUpdateListener
import analytics.EventData
import app.feed.decoration.SpacingItemDecoration.DividerRule
import network.ApiResponse2
import app.sdk.SdkHolder

class ProductDetailsScreen : AppScreen(), FeedRecyclerViewAdapter.PageSource, INotificationObserver {
    private var feedAdapter: FeedRecyclerViewAdapter? = null
    private var notificationCenter: NotificationCenter? = null
    private var product: Product? = null
    private var chainId: String? = null
    private var productTile: ClientExtendedTileInfoV2? = null
    private var productToken: EntityToken? = null
    /**
     * Set after the first successful similar-products page, so the section header and its divider
     * rule are added once per product; updateParams clears it.
     */
    private var similarHeaderAdded: Boolean = false
    /**
     * Guards onScreenDidShow so the product tile is built and loading starts once, until
     * updateParams clears it for a new product.
     */
    private var loaded: Boolean = false
    private lateinit var recyclerView: SKRecyclerView
    /**
     * Registered by loadProduct and createRequest when there is no current location. On an update
     * with a client present, it unregisters itself and reruns loadProduct, which now finds a
     * location.
     */
    val locationUpdateListener = object : LocationUpdateListener {
        override fun onLocationUpdated(location: Location) {
            if (SdkHolder.getClient() != null) {
                SdkHolder.getClient().locationManager.removeLocationUpdateListener(this)
                loadProduct()
            } else {
                if (SdkHolder.getClient() != null) {
                    SdkHolder.getClient().locationManager.removeLocationUpdateListener(this)
                }
                // Without a client, the posted work adds a footer tile if the product already
                // arrived, or shows the no-network tile when there is also no chain id to fetch
                // by.
                Handler().post {
                    if (product != null) {
                        feedAdapter?.addFooterTile()
                        return@post
                    }
                    if (chainId == null) {
                        showNetworkError()
                    }
                }
            }
        }
    }

    /**
     * The product tile must be built before loadProduct, because loadProduct passes productTile's
     * token id to fetchProduct.
     */
    override fun onScreenDidShow() {
        getBaseActivity()?.refreshToolbar()
        if (!loaded) {
            addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.HEADER_CONTENT_SHOWN_CONSTRAINT)
            setupProductTile(productToken)
            loadProduct()
            loaded = true
        }
    }

    /**
     * Cancels any pending fetch for the tile's product id and drops the location listener, so a
     * late update cannot call loadProduct on a destroyed screen.
     */
    override fun onDestroy() {
        feedAdapter?.unregisterObservers()
        notificationCenter?.removeObserver(this)
        if (productTile?.token != null) {
            getScreenGlobals().productManager.cancelProductRequest(productTile?.token?.entityId)
        }
        if (SdkHolder.getClient() != null) {
            SdkHolder.getClient().locationManager.removeLocationUpdateListener(locationUpdateListener)
        }
        super.onDestroy()
    }

    /**
     * Inflates the layout and sets up the recycler view with the feed adapter.
     */
    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.product_details_screen, container, false)
        recyclerView = root.findViewById(R.id.recycler_view)
        // Two columns; 1 is StaggeredGridLayoutManager.VERTICAL.
        val layoutManager = StaggeredGridLayoutManager(2, 1)
        recyclerView.setLayoutManager(layoutManager)
        feedAdapter = FeedRecyclerViewAdapter(
            getScreenGlobals(),
            this, this, recyclerView,
            HashSet(listOf(-1, 27, -2, -10, -3, -11, -5, -12)), null
        )
        feedAdapter?.setSavePageResponse(savePageResponse())
        recyclerView.setAdapter(feedAdapter)
        val itemDecoration = feedAdapter?.itemDecoration
        // Adds one DividerRule, with the value 5, for each type in PREFETCH_TYPES (0 and 1).
        for (i in PREFETCH_TYPES) {
            itemDecoration?.addRule(DividerRule(i, 5))
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.requestApplyInsets(view)
    }

    /**
     * Only stores the notification center and reads params; nothing loads until onScreenDidShow.
     */
    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        notificationCenter = screenGlobals.notificationCenter
        resetFromParams(params)
    }

    override fun updateParams(params: Map<String, String>?) {
        super<AppScreen>.updateParams(params)
        // The same product id keeps all state. For a new id, the adapter is cleared and both flags
        // reset, so the next onScreenDidShow rebuilds the tile, refetches and re-adds the similar
        // header.
        if (productToken?.entityId != params?.get("product_id")) {
            resetFromParams(params)
            disableScreenResponsivenessLogging = false
            feedAdapter?.clear()
            logDetectHidePage()
            loaded = false
            similarHeaderAdded = false
        }
    }

    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)
        clientLogRecordToUpdate.setProductId(productToken?.entityId)
    }

    /**
     * Returns null while no location is known and asks for a location update instead. Otherwise it
     * builds a request from the coordinates, the param product id, the chain id and the page key
     * passed in by the adapter.
     */
    override fun createRequest(pageKey: String?): IAPIObject? {
        val location: Location? = SdkHolder.getClient().locationManager.currentLocation
        return if (location == null) {
            SdkHolder.getClient().locationManager.initiateLocationUpdate(locationUpdateListener)
            null
        } else GetSimilarProductsRequest().apply {
            latitude = location.latitude
            longitude = location.longitude
            productId = productToken?.entityId
            chainId = this@ProductDetailsScreen.chainId
            previousPageKey = pageKey
        }
    }

    override fun handleResponse(request: IAPIObject?, response: ApiResponse2?): FeedRecyclerViewAdapter.PageResponse {
        // A similar-products page can arrive before the product. Saving is switched on so
        // onNotification can apply it through applyPendingResponse after the product tiles are
        // added.
        if (product == null) {
            feedAdapter?.setSavePageResponse(true)
        }
        val pageData = FeedRecyclerViewAdapter.PageResponse().apply {
            if (response != null) {
                // A null response leaves the default status. A successful reply with data gets
                // SUCCESS, and return@apply skips the FAIL_RELOAD below; any other reply gets
                // FAIL_RELOAD.
                if (response.success) {
                    response.data?.let { item ->
                        val similarResponse = item as GetSimilarProductsResponse
                        val similarProducts = similarResponse.similarProducts
                        tiles = similarProducts
                        pageKey = similarResponse.pageKey
                        status = FeedRecyclerViewAdapter.PageStatus.SUCCESS
                        // On the first successful page, a non-empty list gets the header tile at
                        // index 0 and DividerRule(2, 5). An empty list gets DividerRule(2, 0) and
                        // no header.
                        if (!similarHeaderAdded) {
                            if (!similarProducts.isNullOrEmpty()) {
                                tiles?.add(0, createSimilarHeaderTile())
                                feedAdapter?.itemDecoration?.addRule(DividerRule(2, 5))
                            } else {
                                feedAdapter?.itemDecoration?.addRule(DividerRule(2, 0))
                            }
                            similarHeaderAdded = true
                            feedAdapter?.notifyItemChanged(2)
                        }

                        feedAdapter?.notifyContentShownIfNeeded()
                        return@apply
                    }
                }
                status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD
            }
        }
        return pageData
    }

    /**
     * Always true, so createScreen turns saving of page responses on from the start.
     */
    fun savePageResponse(): Boolean {
        return true
    }

    private fun loadProduct() {
        val location: Location? = SdkHolder.getClient().locationManager.currentLocation
        // The fetch needs either a chain id or a location. With neither, no fetch happens: the
        // listener is registered, and its update reruns this method.
        if (product == null && (chainId != null || location != null)) {
            notificationCenter?.addObserver(this, "productUpdated")
            notificationCenter?.addObserver(this, "productUpdateFailed")
            getScreenGlobals().productManager.fetchProduct(
                productTile?.token?.entityId, chainId, location
            )
        }
        // With a location, the first similar-products page is requested at once, alongside the
        // product fetch.
        if (location == null) {
            SdkHolder.getClient().locationManager.addLocationUpdateListener(locationUpdateListener)
        } else {
            feedAdapter?.fetchNextPage()
        }
    }

    /**
     * Stops listening for product events and replaces the whole feed with a single no-network
     * tile.
     */
    private fun showNetworkError() {
        notificationCenter?.removeObserverForEvent(this, "productUpdated")
        notificationCenter?.removeObserverForEvent(this, "productUpdateFailed")
        val tiles = listOf<TileInfoV2>(createNoNetworkTile())
        feedAdapter?.clear()
        feedAdapter?.appendTiles(ArrayList(tiles))
    }

    override fun onNotification(event: String?, args: HashMap<String, Any>?) {
        if ("productUpdated" == event) {
            // The fetched product arrives under the "productKey" argument. The product tile is
            // updated with its id and save count before being inserted.
            val product = args?.get("productKey") as Product?
            this.product = product
            productTile?.let {
                it.product = product
                it.productId = product?.productId
                it.globalSaveCount = product?.saveCount
            }
            // listOfNotNull drops productTile if it was never built. The header and info tiles are
            // always added.
            feedAdapter?.addPlaceholderTile(
                ArrayList(
                    listOfNotNull<TileInfoV2>(
                        productTile,
                        createProductHeaderTile(),
                        createProductInfoTile()
                    )
                )
            )
            feedAdapter?.applyPendingResponse()
            // Clears the constraint added in onScreenDidShow now that the header content is shown.
            removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.HEADER_CONTENT_SHOWN_CONSTRAINT)
            // Posted so the scroll runs after the adapter changes have been laid out.
            recyclerView.post {
                recyclerView.scrollToPosition(0)
            }
        } else if ("productUpdateFailed" == event) {
            showNetworkError()
        }
    }

    /**
     * Each call makes a fresh token and clears the product, so loadProduct fetches again.
     */
    private fun resetFromParams(params: Map<String, String>?) {
        chainId = params?.get("chain_id")
        productToken = EntityToken().apply {
            entityId = params?.get("product_id")
        }
        product = null
    }

    private fun setupProductTile(productToken: EntityToken?) {
        productTile = ClientExtendedTileInfoV2().apply {
            type = -10
            token = productToken
            chainImageUrl = this@ProductDetailsScreen.product?.chainImageUrl
            chainId = this@ProductDetailsScreen.chainId
            // Uses the activity's content top padding, or 0 when there is no base activity.
            verticalPadding = if (getBaseActivity() != null) getBaseActivity()?.getContentTopPadding() else 0
        }
    }

    private fun createProductHeaderTile(): TileInfoV2 {
        return (ClientExtendedTileInfoV2()).apply {
            type = -3
            token = productToken
            product = this@ProductDetailsScreen.product
            productId = getProductId()
        }
    }

    private fun createProductInfoTile(): TileInfoV2 {
        return (ClientExtendedTileInfoV2()).apply {
            type = -11
            token = productToken
            product = this@ProductDetailsScreen.product
            productId = getProductId()
            // the -11 tile (OfferDetailsTileConfigurator) shows its footer text: the product's description
            footerText = this@ProductDetailsScreen.product?.descriptionHtml
        }
    }

    private fun createSimilarHeaderTile(): TileInfoV2 {
        return TileInfoV2().apply {
            type = -5
            title = getString(R.string.product_details_screen_section_title_similar)
        }
    }

    /**
     * Prefers the fetched product's id and falls back to the id from the params before the product
     * arrives.
     */
    private fun getProductId(): String? {
        return if (product != null) product?.productId else productToken?.entityId
    }

    private fun createNoNetworkTile(): TileInfoV2 {
        return TileInfoV2().apply {
            type = -12
            title = getString(R.string.common_no_network_title)
            subtitle = getString(R.string.product_details_no_network_subtitle)
        }
    }

    companion object {
        private const val SPAN_COUNT = 2
        private const val ITEM_TYPE_REFRESH: Int = 5
        /**
         * createScreen reads these types to add divider rules.
         */
        private val PREFETCH_TYPES = intArrayOf(0, 1)
    }
}
