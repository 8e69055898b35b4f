/*
 * Holds the click listeners that tile-based screens attach to their views, plus one overlay
 * helper. Many listeners turn a TileInfoV2 into a string map of query parameters, wrap it in a
 * ScreenLink that names the host activity and screen, and pass its URI string to a DeepLinkRouter
 * to navigate. Several prefer the tile's own sk link when one is present. Others flip mute on a
 * VideoController, start the fullscreen video activity, toggle saved state through data sources or
 * open overlays, and some also send a tap event to AnalyticsTracker. Listeners keep only what they
 * were built with, and weak references turn a click into a no-op once the screen or logger is
 * collected.
 */
package com.melmetro.app.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import app.analytics.AnalyticsTracker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ReceiptScanActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.VideoFullscreenActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.ClientFlagsManager
import com.melmetro.app.deals.DealsDataSource
import com.melmetro.app.products.ProductsDataSource
import com.melmetro.app.shoppinglists.ListAddController
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.lookbooks.BrandedLookbookScreen
import com.melmetro.app.lookbooks.LookbookScreen
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.overlays.store.NearbyLocationsOverlay
import com.melmetro.app.products.ProductDetailsScreen
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.store.OnlineStoreVisitManager
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.app.ui.receipts.ProductSelectorScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.url.DeepLinkUtils
import com.melmetro.app.util.analytics.extensions.lookbookProperties
import com.melmetro.app.util.analytics.extensions.tileButtonProperties
import com.melmetro.app.util.analytics.extensions.tileLocationChainProperties
import com.melmetro.app.video.VideoController
import com.melmetro.datastore.stores.getNewLookbookEnabledFlow
import analytics.EventData
import app.feed.decoration.TileViewHolder
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import location.LocationMapScreen
import navigation.NavigationHelper
import app.overlay6.OverlaysManager
import app.overlay9.ServiceLocator
import app.stories.StoryManager
import storycard.StoryCardSaveController
import app.util.TypeMapper

object CommonClickUtils {

    /**
     * Starts the separate fullscreen video activity for a tile and leaves any in-feed
     * VideoController untouched.
     */
    class NewFullScreenVideoClickListener(
        private val tileInfo: TileInfoV2
    ) : OnClickListener {
        override fun onClick(v: View) {
            // Tiles without a video id ignore the click.
            if (tileInfo.videoId == null) return
            playFullscreenVideo()
        }

        /**
         * Public, so callers can start playback directly, but then the videoId check in onClick is
         * not applied.
         */
        fun playFullscreenVideo() {
            // Uses the foreground activity from the app's activity manager; if there is no current
            // activity or no top screen, it returns silently and nothing starts.
            val baseActivity = SKApp.getInstance().appActivityManager.currentActivity ?: return
            val screen = baseActivity.topScreen ?: return
            val intent = Intent(baseActivity, VideoFullscreenActivity::class.java)
            // The extras pair the top screen's serialized link, under "ParamPageIdentifier", with
            // the tile's video data under videoDataParam; a screen without a link stores a null
            // string.
            intent.putExtra("ParamPageIdentifier", screen.screenLink?.toJson())
            intent.putExtra(videoDataParam, tileInfo.toVideoData())
            baseActivity.startActivity(intent)
        }
    }

    /**
     * Works on the in-feed player held by videoController rather than opening a new activity.
     */
    class FullScreenVideoClickListener(
        private val ageVerificationController: AgeVerificationController,
        private val videoController: VideoController,
        private val tileInfo: TileInfoV2
    ) : OnClickListener {
        override fun onClick(v: View) {
            val videoId = tileInfo.videoId ?: return
            // Reloads the controller only when the player was released or holds a different video.
            // Example: the controller holds "v1" and the tile has "v2", so applyTileInfo runs and
            // then closeVideo; with "v1" on both and the player not released, only closeVideo
            // runs.
            if (videoController.released() ||
                videoId != videoController.tileInfo?.videoId
            ) {
                videoController.applyTileInfo(tileInfo)
            }
            // Runs on every click that has a video id, whether or not the tile info was just
            // applied.
            videoController.closeVideo()
        }
    }

    /**
     * Toggles mute for a sticky player; view is the container that holds the volume icon and may
     * be null.
     */
    class StickyVideoExoPlayerClickListener(
        private val videoController: VideoController,
        private val view: View?
    ) : OnClickListener {
        override fun onClick(v: View) {
            // Only the volume button reacts; a click on any other view id has no effect.
            if (v.id == R.id.ic_volume_off) {
                // isMuted is read before toggling, so the icon follows the old state: a muted
                // player becomes unmuted and shows ic_volume_on, and an unmuted one becomes muted
                // and shows ic_volume_off.
                val isMuted = videoController.isMuted
                videoController.setExoPlayerMute(!isMuted, true)
                val icon =
                    if (isMuted)
                        R.drawable.ic_volume_on
                    else
                        R.drawable.ic_volume_off
                // With a null view, or no icon under that id, mute still changes and the action is
                // still logged, but the icon stays as it was.
                view?.findViewById<ImageView>(R.id.ic_volume_off)?.setImageResource(icon)
                // Logged after the toggle with action code 127, the same code the other volume
                // listener sends.
                videoController.logVideoAction(127)
            }
        }
    }

    /**
     * Same toggle as StickyVideoExoPlayerClickListener, but the icon is looked up through the
     * feed's TileViewHolder instead of a nullable view.
     */
    class StoreV2TileExoPlayerVideoClickListener(
        private val videoController: VideoController,
        private val viewHolder: TileViewHolder
    ) : OnClickListener {
        override fun onClick(v: View) {
            if (v.id == R.id.ic_volume_off) {
                val isMuted = videoController.isMuted
                videoController.setExoPlayerMute(!isMuted, true)
                val icon =
                    if (isMuted)
                        R.drawable.ic_volume_on
                    else
                        R.drawable.ic_volume_off
                viewHolder.findImageView(R.id.ic_volume_off)
                    .setImageResource(icon)
                videoController.logVideoAction(127)
            }
        }
    }

    /**
     * Opens store details for the tile's chain when its logo is tapped.
     */
    class ChainLogoClick : OnClickListener {
        private var urlDispatcher: DeepLinkRouter
        private var tileInfoV2: TileInfoV2
        private var isOnlineStore: Boolean

        /**
         * The two-argument form leaves isOnlineStore false, which leaves out the is_online_store
         * parameter entirely.
         */
        constructor(
            urlDispatcher: DeepLinkRouter,
            tileInfoV2: TileInfoV2
        ) {
            this.urlDispatcher = urlDispatcher
            this.tileInfoV2 = tileInfoV2
            isOnlineStore = false
        }

        constructor(
            urlDispatcher: DeepLinkRouter,
            tileInfoV2: TileInfoV2,
            isOnlineStore: Boolean
        ) {
            this.urlDispatcher = urlDispatcher
            this.tileInfoV2 = tileInfoV2
            this.isOnlineStore = isOnlineStore
        }

        override fun onClick(view: View) {
            val map: MutableMap<String, String> = HashMap()
            val chainId = tileInfoV2.chainId
            map["chain_id"] = chainId
            // The flag is added only when true, so this link never carries "0", unlike
            // StoreTileClickListener.
            if (isOnlineStore) {
                map["is_online_store"] = "1"
            }
            // origin_element is the fixed string "188" for every chain logo click.
            map["origin_element"] = "188"
            val screenLink = ScreenLink(
                DetailsActivity::class.java,
                StoreDetailsScreen::class.java, map
            )
            // The ScreenLink names DetailsActivity as host and StoreDetailsScreen as screen; the
            // router receives only its URI string.
            urlDispatcher.handleUrl(screenLink.toUriString())
        }
    }

    /**
     * Both arguments are nullable; a click with either one missing does nothing, with no
     * navigation and no analytics.
     */
    class StoreTileClickListener(
        private val urlDispatcher: DeepLinkRouter?,
        private val tileInfo: TileInfoV2?
    ) : OnClickListener {
        override fun onClick(v: View) {
            if (urlDispatcher == null || tileInfo == null) {
                return
            }
            // The map allows null values, and each tile field is copied as it is, so null fields
            // reach ScreenLink unchanged.
            val map: MutableMap<String, String?> = HashMap()
            map["origin_element"] = "98"
            map["location_id"] = tileInfo.locationId
            map["location_name"] = tileInfo.chainName
            map["chain_id"] = tileInfo.chainId
            map["kicks_amount"] = tileInfo.onlineStorePurchaseKickAmountText
            map["button_merchant_id"] = tileInfo.onlineStoreMerchantId
            // Affiliate.isAffiliate decides both the is_online_store value and which analytics
            // event fires below, so the two always agree.
            val isOnlineStore = Affiliate.isAffiliate(tileInfo)
            map["is_online_store"] = if (isOnlineStore) "1" else "0"
            val screenLink =
                ScreenLink(
                    DetailsActivity::class.java,
                    StoreDetailsScreen::class.java, map
                )
            urlDispatcher.handleUrl(screenLink.toUriString())

            // Logged after navigation is requested: online stores send "MComm Store Tapped" with
            // button properties, and others send "Nearby Store Tapped" with location and chain
            // properties.
            if (isOnlineStore) {
                val paramMap = tileInfo.tileButtonProperties()
                AnalyticsTracker.logTapEvent("MComm Store Tapped", paramMap)
            } else {
                val paramMap = tileInfo.tileLocationChainProperties()
                AnalyticsTracker.logTapEvent("Nearby Store Tapped", paramMap)
            }
        }
    }

    /**
     * Opens receipt scanning for the tile's retailer.
     */
    class RetailerReceiptOfferOnClickListener(
        private val urlDispatcher: DeepLinkRouter,
        private val tileInfo: TileInfoV2
    ) : OnClickListener {
        override fun onClick(v: View) {
            val skLink = tileInfo.skLink
            // A non-empty sk link wins and ends the click; a null or "" link falls through to the
            // built-in receipt flow.
            if (skLink != null && skLink.isNotEmpty()) {
                urlDispatcher.handleUrl(skLink)
                return
            }

            // Fallback: ProductSelectorScreen inside ReceiptScanActivity, scoped by the chain and
            // location ids.
            val extraMap: MutableMap<String, String> = HashMap()
            extraMap["chain_id"] = tileInfo.chainId
            extraMap["location_id"] = tileInfo.locationId
            val screenLink =
                ScreenLink(
                    ReceiptScanActivity::class.java,
                    ProductSelectorScreen::class.java, extraMap
                )
            urlDispatcher.handleUrl(screenLink.toUriString())
        }
    }

    @JvmStatic
    fun showNearbyLocations(chainId: String?, locationId: String?, chainName: String?) {
        val overlaySpec = OverlaySpec().apply {
            // The overlay type is the string name that ServiceLocator returns for
            // NearbyLocationsOverlay, not the class itself.
            overlayType = ServiceLocator.getInstance().getNameForClass(NearbyLocationsOverlay::class.java)
            this.chainId = chainId
            this.locationId = locationId
            this.chainName = chainName
        }

        // The spec goes into OverlaysManager's queue, and nothing is returned to the caller.
        OverlaysManager.getInstance().enqueue(overlaySpec)
    }

    /**
     * Opens LocationMapScreen for a store; it is open so that StoreDetailsDistanceClick can log
     * before running the same navigation.
     */
    open class DistanceClick : OnClickListener {
        /**
         * Held weakly, so once the screen is collected, clicks do nothing.
         */
        private var appScreenRef: WeakReference<AppScreen>
        private var latitude: Double
        private var longitude: Double
        private var originElement: Int
        private var storeName: String
        private var locationId: String? = null
        private var chainId: String? = null
        private var address: String? = null
        private var districtId: String? = null

        /**
         * Tile form: chainId and address stay null, so the map sent on click carries null for
         * both.
         */
        constructor(
            appScreenRef: WeakReference<AppScreen>,
            tileInfo: TileInfoV2,
            originElement: Int
        ) {
            this.appScreenRef = appScreenRef
            this.latitude = tileInfo.latitude.toDouble()
            this.longitude = tileInfo.longitude.toDouble()
            this.storeName = tileInfo.chainName
            this.locationId = tileInfo.locationId
            this.districtId = tileInfo.districtId
            this.originElement = originElement
        }

        /**
         * Explicit form: districtId stays null, because only the tile form fills it.
         */
        constructor(
            appScreenRef: WeakReference<AppScreen>,
            latitude: Double,
            longitude: Double,
            storeName: String,
            address: String?,
            locationId: String?,
            chainId: String?,
            originElement: Int
        ) {
            this.appScreenRef = appScreenRef
            this.latitude = latitude
            this.longitude = longitude
            this.storeName = storeName
            this.locationId = locationId
            this.chainId = chainId
            // Newlines become comma separators so a multi-line address reads as one line, e.g. "1
            // Main St\nSpringfield" becomes "1 Main St, Springfield"; a null address stays null.
            this.address = address?.replace("\n", ", ")
            this.originElement = originElement
        }

        override fun onClick(view: View) {
            // If the screen has been collected, the click returns before any map is built.
            val baseActivity = appScreenRef.get() ?: return
            val map = HashMap<String, String?>()
            map["district_id"] = districtId
            map["location_id"] = locationId
            map["chain_id"] = chainId
            // Coordinates are sent as Double.toString text, e.g. -37.8136 becomes "-37.8136".
            map["latitude"] = latitude.toString()
            map["longitude"] = longitude.toString()
            map["location_name"] = storeName
            map["location_address"] = address
            // Sets LocationMapScreen as the root screen of the current activity; every key is put
            // even when its value is null.
            baseActivity.setRootScreenForCurrentActivity(LocationMapScreen::class.java, map)
        }
    }

    /**
     * Adds an element-detected log for store details before the shared map navigation.
     */
    class StoreDetailsDistanceClick(
        appScreenRef: WeakReference<AppScreen>,
        latitude: Double,
        longitude: Double,
        storeName: String,
        address: String?,
        locationId: String?,
        chainId: String?,
        originElement: Int,
        userEventLogger: ScreenLogger
    ) : DistanceClick(
        appScreenRef,
        latitude,
        longitude,
        storeName,
        address,
        locationId,
        chainId,
        originElement
    ) {
        /**
         * The logger is also held weakly; if it is collected, only the log is skipped.
         */
        private val logger2: WeakReference<ScreenLogger> = WeakReference(userEventLogger)

        override fun onClick(view: View) {
            // Logging comes first and then super.onClick navigates, so a collected screen still
            // gets the log sent but skips navigation.
            logger2.get()?.onElementDetected(
                EventData(
                    115,
                    4
                )
            )
            super.onClick(view)
        }
    }

    /**
     * Shows the online store overlay on every click, then logs only if an event name was given.
     */
    class OnlineStoreButtonClickListener(
        private val commerceManager: OnlineStoreVisitManager,
        private val tileInfo: TileInfoV2,
        private val eventName: String
    ) : OnClickListener {
        override fun onClick(v: View) {
            commerceManager.showOnlineStoreOverlay(tileInfo)
            val map = tileInfo.tileButtonProperties()
            // TextUtils.isEmpty is true for both null and "", so an empty event name shows the
            // overlay without logging.
            if (!TextUtils.isEmpty(eventName)) {
                AnalyticsTracker.logTapEvent(eventName, map)
            }
        }
    }

    /**
     * Same as the store variant but for offers, with a nullable event name checked by
     * isNullOrEmpty.
     */
    class OnlineOfferButtonClickListener(
        private val commerceManager: OnlineStoreVisitManager,
        private val tileInfo: TileInfoV2,
        private val eventName: String?
    ) : OnClickListener {
        override fun onClick(v: View) {
            commerceManager.showOnlineOfferOverlay(tileInfo)
            val map = tileInfo.tileButtonProperties()
            if (!eventName.isNullOrEmpty()) {
                AnalyticsTracker.logTapEvent(eventName, map)
            }
        }
    }

    class SKLinkButtonClick @JvmOverloads constructor(
        private val urlDispatcher: DeepLinkRouter,
        private val sklink: String?,
        private val originScreen: Int? = null,
        private val originOverlay: Int? = null,
        private val originElement: Int? = null,
        private val originElementId: String? = null
    ) : OnClickListener {
        override fun onClick(v: View) {
            // All origin values, including nulls, and a link that may be null are passed to the
            // router unchanged.
            urlDispatcher.handleUrlWithOrigin(
                sklink, originScreen, originOverlay, originElement, originElementId
            )
        }
    }

    /**
     * Opens product details for a tile, or follows the tile's own link.
     */
    class ProductClick(
        val urlDispatcher: DeepLinkRouter,
        val tileInfo: TileInfoV2,
        val originScreen: Int,
    ) : OnClickListener {
        override fun onClick(view: View) {
            // The origin entries go into the map before the branch, so both the sk link dispatch
            // and the details link carry origin_screen and origin_element; the element code comes
            // from TypeMapper for the tile type.
            val map: MutableMap<String, String> = HashMap()
            map["origin_screen"] = originScreen.toString()
            map["origin_element"] = TypeMapper.mapTypeToCode(tileInfo.type).toString()

            // Any non-null sk link, even "", is dispatched and ends the click; only a null link
            // leads to the details link.
            if (tileInfo.skLink != null) {
                urlDispatcher.dispatch(tileInfo.skLink, map)
                return
            }

            // Tile type 27 takes its id from productId, and every other type, including null, uses
            // the token's entity id. Example: type 27 with productId "p9" gives product_id "p9",
            // and type 5 with entity id "e3" gives "e3".
            val productId =  if (tileInfo.type != null && tileInfo.type == 27) {
                tileInfo.productId
            } else {
                tileInfo.token.entityId
            }

            map["product_id"] = productId

            val chainId = tileInfo.chainId
            map["chain_id"] = chainId

            val screenLink =
                ScreenLink(
                    DetailsActivity::class.java,
                    ProductDetailsScreen::class.java, map
                )
            urlDispatcher.handleUrl(screenLink.toUriString())
        }
    }

    /**
     * Intent extra key under which playFullscreenVideo stores the tile's video data.
     */
    const val videoDataParam = "param_video_data"
    /**
     * Remote Config key that isNewBrandedLookbook reads as one of its enablers.
     */
    const val lookbookRedesignEnabledKey = "lookbook_redesign_enabled_android"

    const val lookbookQuizEnabledKey = "lookbook_quiz_enabled"

    /**
     * The value adInfo.type must equal for a tile to use the new branded lookbook screen.
     */
    const val brandedLookbookType = "BRANDED_LOOKBOOK"

    /**
     * Opens a lookbook from a simple tile; both the screen and the router are held weakly.
     */
    class SimpleLookbookClick(
        private val appScreenRef: WeakReference<AppScreen>,
        private val dispatcherRef: WeakReference<DeepLinkRouter>,
        private val tileInfo: TileInfoV2
    ) : OnClickListener {
        override fun onClick(v: View) {
            val map: MutableMap<String, String> = HashMap()
            map["origin_element"] = "126"
            val dispatcher = dispatcherRef.get()
            val skLink = tileInfo.skLink
            // With a link and a live router, the link is dispatched with only origin_element
            // "126"; otherwise a lookbook screen link is built from the tile's token.
            if (skLink != null && dispatcher != null) {
                DeepLinkUtils.parseQueryParams(skLink)
                dispatcher.dispatch(tileInfo.skLink, map)
            } else {
                // A collected screen stops the click before the story parameters are added.
                if (appScreenRef.get() == null) {
                    return
                }
                val token = tileInfo.token

                // lookbookTileImageSize 1 selects BrandedLookbookScreen, and any other value or
                // null selects LookbookScreen; both get the same story parameters.
                if (tileInfo.lookbookTileImageSize != null &&
                            tileInfo.lookbookTileImageSize == 1) {
                    map["story_cache_key"] = token.cacheKey
                    map["story_cache_version"] = token.cacheVersion
                    map["story_id"] = token.entityId
                    map["browse"] = "true"
                    val screenLink =
                        NavigationHelper.buildScreenLink(tileInfo, map, BrandedLookbookScreen::class.java)
                    if (dispatcher != null) {
                        dispatcher.handleUrl(screenLink.toUriString())
                    }
                } else {
                    map["story_cache_key"] = token.cacheKey
                    map["story_cache_version"] = token.cacheVersion
                    map["story_id"] = token.entityId
                    map["browse"] = "true"
                    val screenLink = NavigationHelper.buildScreenLink(tileInfo, map, LookbookScreen::class.java)
                    if (dispatcher != null) {
                        dispatcher.handleUrl(screenLink.toUriString())
                    }
                }
            }
        }
    }

    /**
     * Chooses between the new branded lookbook screen and the older one, then logs the start.
     */
    class BrandedLookbookClick(
        private val urlDispatcher: DeepLinkRouter?,
        val tileInfo: TileInfoV2?
    ) : OnClickListener {
        override fun onClick(v: View) {
            if (urlDispatcher == null || tileInfo == null) {
                return
            }
            val map: MutableMap<String, String> = HashMap()

            // Passes the view's context so isNewBrandedLookbook can read the locally stored flag.
            if (isNewBrandedLookbook(tileInfo, v.context)) {
                // Missing values become "", so the map never holds null; this branch sends no
                // story_cache_version, browse or origin_element.
                map["ad_id"] = tileInfo.adInfo?.id ?: ""
                map["story_id"] = tileInfo.token?.entityId ?: ""
                map["story_cache_key"] = tileInfo.token?.cacheKey ?: ""

                val screenLink =
                    NavigationHelper.buildScreenLink(
                        tileInfo,
                        map,
                        BrandedLookbookScreenV2::class.java
                    )
                urlDispatcher.handleUrl(screenLink.toUriString())
            } else {
                // Older path: the same story parameters as the other lookbook listeners, plus
                // origin_element "162".
                val token = tileInfo.token
                map["story_cache_key"] = token.cacheKey
                map["story_cache_version"] = token.cacheVersion
                map["story_id"] = token.entityId
                map["browse"] = "true"
                map["origin_element"] = "162"

                val screenLink =
                    NavigationHelper.buildScreenLink(tileInfo, map, BrandedLookbookScreen::class.java)
                urlDispatcher.handleUrl(screenLink.toUriString())
            }
            // Logged for both branches after navigation is requested.
            AnalyticsTracker.logTapEvent(
                "Lookbook Started", tileInfo.lookbookProperties()
            )
        }
    }

    /**
     * Always opens LookbookScreen with origin_element "41" and the tile token's story parameters.
     */
    class FlattenedLookbookTileClick @JvmOverloads constructor(
        private val urlDispatcher: DeepLinkRouter?,
        private val tileInfo: TileInfoV2?,
        private val appScreen: AppScreen? = null
    ) : OnClickListener {
        override fun onClick(v: View) {
            // A missing router or tile ends the click silently, and no event is logged.
            if (urlDispatcher == null || tileInfo == null) {
                return
            }
            val map: MutableMap<String, String> = HashMap()
            val token = tileInfo.token

            map["story_cache_key"] = token.cacheKey
            map["story_cache_version"] = token.cacheVersion
            map["story_id"] = token.entityId
            map["browse"] = "true"
            map["origin_element"] = "41"
            val screenLink = NavigationHelper.buildScreenLink(tileInfo, map, LookbookScreen::class.java)
            urlDispatcher.handleUrl(screenLink.toUriString())

            AnalyticsTracker.logTapEvent(
                "Lookbook Started", tileInfo.lookbookProperties()
            )
        }
    }

    /**
     * Toggles a lookbook's saved state in StoryManager, keyed by the token's cache key.
     */
    class StoryFaveClickListener(
        private val tileInfo: TileInfoV2,
        private val storiesDataSource: StoryManager
    ) : OnClickListener {
        override fun onClick(v: View) {
            // The tile's current isSaved is passed with the key, and "Lookbook Favorited" is
            // logged on both save and unsave.
            storiesDataSource.toggleSaveState(tileInfo.token.cacheKey, tileInfo.isSaved)
            AnalyticsTracker.logTapEvent(
                "Lookbook Favorited", tileInfo.lookbookProperties()
            )
        }
    }

    class StoryCardSaveClickListener(
        private val storyCardDataSource: StoryCardSaveController,
        private val tileInfo: TileInfoV2
    ) : OnClickListener {
        override fun onClick(v: View) {
            // Only tile types 34 and 52 are handled; any other type returns without toggling.
            if (tileInfo.type != 34 &&
                tileInfo.type != 52) {
                return
            }
            storyCardDataSource.toggleSaveState(tileInfo.storyCardId, tileInfo.isSaved)
        }
    }

    class StoryCardTileSaveClickListener(
        private val storyCardDataSource: StoryCardSaveController,
        private val tileInfo: TileInfoV2
    ) : OnClickListener {
        override fun onClick(v: View) {
            // Only tile type 31 is handled; any other type returns without toggling.
            if (tileInfo.type != 31) {
                return
            }
            storyCardDataSource.toggleSaveState(tileInfo.storyCardId, tileInfo.isSaved)
        }
    }

    /** The deal's heart: toggles its saved state (the tile's own isSaved is the default). */
    class DealSaveClickListener(
        private val dealsDataSource: DealsDataSource,
        private val dealId: String?,
        private val isSaved: Boolean
    ) : OnClickListener {
        /**
         * isSaved is the value given at construction, so every click passes that same value until
         * the listener is rebuilt.
         */
        override fun onClick(v: View) {
            dealsDataSource.toggleItemSaveState(dealId, isSaved)
        }
    }

    /**
     * A product tile's plus or heart: with product based list entry on, adds the product to the
     * shopping list; otherwise toggles its saved state (the tile's own isSaved is the default).
     */
    class ProductTileSaveClickListener(
        private val productsDataSource: ProductsDataSource,
        private val tileInfo: TileInfoV2,
        private val listAddController: ListAddController,
        private val clientFlagsManager: ClientFlagsManager
    ) : OnClickListener {
        /**
         * The flag is read on every click, so a change in client flags takes effect without
         * rebinding the listener.
         */
        override fun onClick(v: View) {
            if (FeatureFlagHelper.isProductBasedListEntryEnabled(clientFlagsManager)) {
                listAddController.addProductOrScanListEntry(tileInfo.productId, null, tileInfo.title)
            } else {
                productsDataSource.toggleItemSaveState(tileInfo.productId, tileInfo.isSaved)
            }
        }
    }

    // Logic to detect if the given branded lookbook stories are enabled for the tile
    private fun isNewBrandedLookbook(tileInfo: TileInfoV2, context: Context): Boolean {
        // Without adInfo, both the id and the type fall back to "", which makes the method return
        // false whatever the flags say.
        val entity_id: String = tileInfo.adInfo?.id ?: ""
        val tileType = tileInfo.adInfo?.type ?: ""

        // runBlocking blocks the calling thread, here the click, until the datastore flow emits
        // its first value; a null value counts as false.
        val testFlag: Boolean = runBlocking {
            getNewLookbookEnabledFlow(context).first() == true
        }

        // getAll maps each parameter key to its value; a missing key gives null, which counts as
        // disabled.
        val allExperimentKeys = FirebaseRemoteConfig.getInstance().all
        val lookbookRedesignFeatureEnabled = allExperimentKeys.get(lookbookRedesignEnabledKey)

        // Any one of the remote flag, the local test flag or isSavedNewLookbook is enough, but the
        // type and id check below must also pass. Example: remote off, test off,
        // isSavedNewLookbook true, type "BRANDED_LOOKBOOK" and id "a1" give true; the same tile
        // with id "" gives false.
        if (((lookbookRedesignFeatureEnabled != null &&
                lookbookRedesignFeatureEnabled.asBoolean()) ||
                    testFlag) ||
            tileInfo.isSavedNewLookbook) {
            if (tileType == brandedLookbookType &&
                entity_id.isNotEmpty()) {
                return true
            }
        }
        return false
    }
}
