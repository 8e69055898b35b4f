/*
 * Shows an ordered list of TileInfoV2 tiles in a RecyclerView. Each tile's integer type is both
 * its view type and the key into configuratorMap, whose TileViewHolderConfigurator creates, binds
 * and recycles that tile's view. Construction hooks the adapter into the recycler view (tracker
 * modules, spacing decoration, no change animations, scroll tracker), builds the set of supported
 * types and then one configurator per type, so the map exists before any view holder is created.
 * Tiles enter through insertTiles, appendTiles, updateTiles and updateTilesWithDiff, which all
 * pass through filterTileList to drop unsupported tiles and number dataPos. NotificationCenter
 * events, subscribed in init and while configurators are built, find tiles by type, cache key,
 * item id, quiz id or widget id and rebind or replace them in place; release or destroy removes
 * those subscriptions and detaches the scroll tracker.
 */
package com.melmetro.app.feed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.tiles.AggregatedReceiptTile
import app.tiles.PastHeaderTile
import app.tiles.PastItemTile
import app.tiles.InvalidReceiptTile
import app.tiles.PendingHeaderTile
import app.tiles.PendingItemTile
import app.tiles.PendingReceiptTile
import app.tiles.BirthdayKicksTile
import app.receipts.categoryjump.GenericCategoryJumpAdapter
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.activities.KicksActivity
import com.melmetro.app.activities.KicksActivityReceiptDetailsViewHolderConfigurator
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.controllers.ScrollTracker
import com.melmetro.app.controllers.ViewHolderListener
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ActiveViewTracker
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger
import com.melmetro.app.logging.ViewabilityListener
import com.melmetro.app.offerdetails.OfferDetailsReceiptTileComposeConfigurator
import com.melmetro.app.products.ScansListAdapter
import com.melmetro.app.scantile.HorizontalScanTileViewHolderConfigurator
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.store.StoreFeedAdapter
import com.melmetro.app.store.storefrontvideo.OwnTheTripVideoTileComposeViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.AggregateDealsTileV2ViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.RecyclerViewHolderTileConfigurator
import com.melmetro.app.logging.SimpleUserEventCoordinator
import com.melmetro.app.tileViewHolderConfigurators.FirstUsePersonalizationHeaderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FirstUsePersonalizationTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SurveyOptionTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ScanScreenConfigurator
import com.melmetro.app.tileViewHolderConfigurators.AutoHeightTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.BaseLinkTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.BrandedLookbookCoverConfigurator
import com.melmetro.app.tileViewHolderConfigurators.BrandedLookbookEndTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SimpleLookbookTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.BrandedLookbookTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.BundleProductOfferConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ButtonConfigurator
import com.melmetro.app.tileViewHolderConfigurators.CPGCategoryWidgetTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.CPGLocationFeedTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ReceiptProductTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.CollectionTileConfigurator
import com.melmetro.app.deals.DealInfoTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.DealTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.DividerConfigurator
import com.melmetro.app.tileViewHolderConfigurators.EmptySavesConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ErrorTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FavoriteChainsTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FeaturedContentTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FeaturedTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FeedSectionConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ForceCheckHeaderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ReceiptProductSelectorFooterConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FooterTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.GroupHeaderTimerConfigurator
import com.melmetro.app.tileViewHolderConfigurators.HeightCalculator
import com.melmetro.app.tileViewHolderConfigurators.HorizontalNoContentConfigurator
import com.melmetro.app.tileViewHolderConfigurators.HorizontalSponsoredLookbookTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.HorizontalSurveyTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.InlineVideoTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.InstantBonusTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.KickbateConfigurator
import com.melmetro.app.tileViewHolderConfigurators.LearnMoreTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.LoadingTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.LookbookDescriptionConfigurator
import com.melmetro.app.tileViewHolderConfigurators.InstantBonusTileConfigurator2
import com.melmetro.app.tileViewHolderConfigurators.LookbookTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.NewsFeedCardConfigurator
import com.melmetro.app.tileViewHolderConfigurators.NoContentViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.OfferDetailBundleReceiptConfigurator
import com.melmetro.app.tileViewHolderConfigurators.OfferDetailsDividerConfigurator
import com.melmetro.app.tileViewHolderConfigurators.OfferDetailsHeaderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.AssociatedOffersConfigurator
import com.melmetro.app.tileViewHolderConfigurators.OfferDetailsScanTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.OfferDetailsSpacerConfigurator
import com.melmetro.app.tileViewHolderConfigurators.OfferDetailsTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.OfflineEducationV2Configurator
import com.melmetro.app.tileViewHolderConfigurators.OfflineEducationV3Configurator
import com.melmetro.app.tileViewHolderConfigurators.OnlineOfferTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.OnlineOffersConfigurator
import com.melmetro.app.tileViewHolderConfigurators.OnlinePurchaseTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.OnlineStoreDescriptionTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.PaddingTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SearchLoadingTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.PostScanNotificationTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ProductInfoTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ProductUnavailabilityConfigurator
import com.melmetro.app.tileViewHolderConfigurators.PromoCarouselConfigurator
import com.melmetro.app.tileViewHolderConfigurators.HorizontalSponsoredLookbookTileComposeViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.PromoTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ReceiptRulesConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ReferralsInlinePromptTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ReloadFooterTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ScanMissionHeaderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ScanMissionTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SearchBarViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SavedChainTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ProfileHeaderViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SavesTabViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoresSearchRowViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.LocationFilterHeaderTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.LocationPickerHeaderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SearchResultInfoTileViewConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SearchResultSectionHeaderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ProductTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SectionHeaderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SectionHeaderGrayConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SeeMoreTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SelectedRewardTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SessionCachedTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ShoppingTripReminderTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoreDetailsAddressTileViewHolderConfigurator
import com.melmetro.app.feed.StoreDetailsConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoreDetailsKicksTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoreCategoryKickTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoreV2TileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoryCardSaveTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoryCardTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SubtileCategoryConfigurator
import com.melmetro.app.tileViewHolderConfigurators.TagConfigurator
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.BarcodePromoConfigurator
import com.melmetro.app.tileViewHolderConfigurators.BrandedLookbookConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FeedDividerConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FeedSpacerConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FeedTitleConfigurator
import com.melmetro.app.tileViewHolderConfigurators.GroupHeaderTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.LookbookOnlineOfferTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.LookbookTileConfigurator2
import com.melmetro.app.tileViewHolderConfigurators.OnlineOfferTileConfigurator2
import com.melmetro.app.tileViewHolderConfigurators.ReceiptProductHeaderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ReceiptRulesKickbateTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.RetailerReceiptOfferConfigurator2
import com.melmetro.app.tileViewHolderConfigurators.SectionHeaderConfigurator2
import com.melmetro.app.tileViewHolderConfigurators.StoreDetailsLoadingConfigurator
import com.melmetro.app.tileViewHolderConfigurators.TitleConfigurator
import com.melmetro.app.tileViewHolderConfigurators.RetailerReceiptOfferConfigurator
import com.melmetro.app.tileViewHolderConfigurators.UnlockReceiptScansTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.VideoTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.VideoTileConfigurator2
import com.melmetro.app.tileViewHolderConfigurators.VideoTileConfigurator3
import com.melmetro.app.tileViewHolderConfigurators.VideoVolumeTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SponsorBannerConfigurator
import com.melmetro.app.ui.receipts.ReceiptSelectorCallbacks
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.Affiliate
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.GsonUtils
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NullUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.app.widget.UserEventConstraintLayout
import app.deeplink.OfferDetailsScreenHandler
import app.kicks.FeedFragment
import receipttiles.ReceiptPlaceholderConfigurator
import receipttiles.ReceiptPromoConfigurator
import receipttiles.ReceiptSelectorConfigurator
import app.scanning.OfflineScanManager
import app.feed.decoration.SpacingItemDecoration
import app.feed.decoration.TileViewHolder
import app.dialog.WidgetDataManager
import java.lang.ref.WeakReference
import java.lang.reflect.Modifier

/**
 * scrollOrientation picks between paired configurators when they are built: the footer, scan (type
 * 23), online offer (type 64) and no-content (1005) tiles each have a horizontal and a vertical
 * variant. The ScanBCSucceeded handler also merges or replaces tiles depending on it. The
 * collection of supported types is copied, so later registrations do not change the caller's
 * collection.
 */
open class FeedAdapter(
    screenGlobals: ScreenGlobals,
    appScreen: AppScreen,
    recyclerView: SKRecyclerView?,
    supportedTileTypes: Collection<Int>,
    additionalUserEventCoordinators: ArrayList<ViewabilityListener>?,
    private var scrollOrientation: Int = RecyclerView.VERTICAL
) : RecyclerView.Adapter<TileViewHolder>(),
    ViewHolderListener,
    ReloadFooterTileViewHolderConfigurator.ReloadCallback,
    INotificationObserver {
    /**
     * Read only by refreshScanTiles, which asks it whether a scan tile's product family has been
     * awarded.
     */
    private var productDataSource: OfflineScanManager
    /**
     * Used to subscribe in init and createConfigurator, and to remove this observer in
     * unregisterObservers.
     */
    private val notificationCenter: NotificationCenter
    /**
     * Held weakly so the adapter does not keep its screen alive; most uses return early or skip a
     * configurator once it has been cleared, while some configurators receive the possibly null
     * screen as it is.
     */
    protected var screenRef: WeakReference<AppScreen>
    @JvmField
    protected var recyclerViewRef: WeakReference<SKRecyclerView>

    /**
     * Shows the sorry and generic error dialogs raised by save and instant bonus failures.
     */
    private val dialogsManager: DialogsManager
    /**
     * Receives every tile when unbindTiles runs.
     */
    protected var widgetDataSource: WidgetDataManager
    /**
     * Built per adapter around this screen and handed to many configurators; unregisterObservers
     * releases it.
     */
    private val userAccount: AgeVerificationController
    /**
     * The adapter's own viewability tracker, named after the screen class; configurators get it
     * alone unless a list of additional coordinators was supplied.
     */
    val userEventCoordinator: ActiveViewTracker
    /**
     * Non-null only when the constructor got a non-empty list; that same list, with the adapter's
     * tracker appended, is then given to each new configurator instead of the single tracker.
     */
    private var additionalEventCoordinators: ArrayList<ViewabilityListener>? = null
    /**
     * Added to the recycler view in init; removeDefaultItemDecoration takes it off again.
     */
    val itemDecoration: SpacingItemDecoration
    /**
     * Created in init against the recycler view and this adapter; onBindViewHolder reports each
     * bound holder to it, and pauseScrollTracking, attachScrollTracker and unregisterObservers
     * release, re-attach and detach it.
     */
    var scrollTracker: ScrollTracker
    /**
     * Tile types this adapter will show: filterTileList drops any other type and
     * setupConfigurators builds one configurator per entry. Mutable so registerConfigurator can
     * add types later.
     */
    protected var supportedTileTypes: MutableSet<Int>
    /**
     * The backing list RecyclerView reads; it is changed in place, and each change in this class
     * is followed by the matching notify call.
     */
    @JvmField
    var feedTiles: ArrayList<TileInfoV2>
    /**
     * lateinit: filled by setupConfigurators at the end of init; onCreateViewHolder and the bind
     * and attach callbacks look up the configurator for a view type here.
     */
    lateinit var configuratorMap: HashMap<Int, TileViewHolderConfigurator>
    /**
     * Router from the screen globals' URL handler, created in setupConfigurators and passed to
     * most configurators; clear unregisters an active OfferDetailsScreenHandler from it.
     */
    private var urlDispatcher: DeepLinkRouter? = null
    /**
     * Makes the dynamic-content constraint be removed once per load: set when the first content
     * tile binds or notifyContentShownIfNeeded runs, and reset by clear.
     */
    private var hasLoggedContentShown = false
    @JvmField
    protected var decorationRule: DecorationRule? = null
    /**
     * Weak, so setCallback does not keep the listener alive; onReload forwards to it only while it
     * still exists.
     */
    private var callback: WeakReference<ReloadFooterTileViewHolderConfigurator.ReloadCallback>? = null
    /**
     * Index where addProgressTile looks for and inserts its progress tile; starts at 0 and changes
     * through setScrollPosition.
     */
    private var scrollPosition = 0
    /**
     * When true, applyBannerVisibility hides every child view of each bound banner tile.
     */
    private var isHideAllBanner: Boolean = false

    /**
     * Order matters here: the tracker, the additional coordinator list and supportedTileTypes must
     * all be set before setupConfigurators, which reads them while building configurators.
     */
    init {
        productDataSource = screenGlobals.offlineScanManager
        notificationCenter = screenGlobals.notificationCenter
        screenRef = WeakReference(appScreen)
        recyclerViewRef = WeakReference(recyclerView)
        dialogsManager = screenGlobals.dialogController
        widgetDataSource = screenGlobals.widgetDataManager
        userAccount = AgeVerificationController(
            screenGlobals.userAccount,
            screenGlobals.appPrefs,
            screenGlobals.notificationCenter,
            screenGlobals.dialogController,
            appScreen
        )
        // The tracker becomes a recycler view module when a recycler view exists, and is also
        // registered with the screen's event logger if the screen has one.
        val tracker = ActiveViewTracker(
            appScreen.javaClass.name
        )
        if (recyclerView != null) {
            recyclerView.addModule(tracker)
        }
        appScreen.getEventLogger()?.addCoordinator(tracker)
        userEventCoordinator = tracker
        // An empty list is treated as absent, so configurators then get the single tracker. A
        // non-empty list is kept by reference and has the tracker appended, which changes the
        // caller's list too.
        if (additionalUserEventCoordinators != null && additionalUserEventCoordinators.isNotEmpty()) {
            additionalEventCoordinators = additionalUserEventCoordinators
            additionalUserEventCoordinators.add(userEventCoordinator)
        }
        // The screen's event logger also becomes a module, only when both it and the recycler view
        // exist.
        if (appScreen.getEventLogger() != null && recyclerView != null) {
            recyclerView.addModule(appScreen.getEventLogger())
        }
        itemDecoration = SpacingItemDecoration()
        recyclerView?.addItemDecoration(itemDecoration)
        // Turning off change animations lets the many notifyItemChanged calls rebind rows in place
        // instead of cross-fading between old and new holders; an animator that is not a
        // SimpleItemAnimator is left as it is.
        recyclerView?.itemAnimator
            ?.let { it as? SimpleItemAnimator }
            ?.apply { supportsChangeAnimations = false }
        scrollTracker = ScrollTracker(
            recyclerView,
            this
        )
        // Copied into a HashSet so the extra types added below and through registerConfigurator do
        // not touch the caller's collection, and duplicates collapse.
        this.supportedTileTypes = HashSet(supportedTileTypes)
        // These checks read the constructor argument, not the copy: type 27 comes along when 18 or
        // 0 is supported, type 1014 when TILE_TYPE_OFFLINE_EDUCATION_V2 is, and type 92 is added
        // for every adapter.
        if (supportedTileTypes.contains(18) || supportedTileTypes.contains(0)) {
            this.supportedTileTypes.add(27)
        }
        if (supportedTileTypes.contains(TILE_TYPE_OFFLINE_EDUCATION_V2)) {
            this.supportedTileTypes.add(1014)
        }
        this.supportedTileTypes.add(92)
        feedTiles = ArrayList<TileInfoV2>()
        // Uses the screen's event logger as it is at construction; registerConfigurator reads the
        // logger from the screen again later.
        setupConfigurators(appScreen.getEventLogger(), screenGlobals)

        // The screen stays under the dynamic-content constraint until the first content tile binds
        // or notifyContentShownIfNeeded is called; clear adds it again.
        if (isDynamicContentEnabled()) {
            appScreen.addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT)
        }
        scrollPosition = 0
        // Module request results rebind the tiles whose types were requested; see
        // afterModuleRequestEvent.
        notificationCenter.addSyncObserver(this, "EventModuleRequestSuccess")
        notificationCenter.addSyncObserver(this, "EventModuleRequestFailed")
    }


    /**
     * Puts a type 1014 tile at scrollPosition after first dropping a trailing loading tile. If the
     * tile already at scrollPosition is type 1014 nothing is added, so repeated calls leave one.
     * Example: scrollPosition 2 and tiles [A, B, C] become [A, B, P, C], with P.dataPos 2 and
     * notifyItemInserted(2).
     */
    fun addProgressTile() {
        removeSpinnerTile()
        if (feedTiles.size > 0) {
            val firstTile = feedTiles[scrollPosition]
            if (firstTile.type != null && firstTile.type == 1014) {
                return
            }
        }
        val progressTile = TileInfoV2()
        progressTile.type = 1014
        progressTile.dataPos = scrollPosition
        feedTiles.add(scrollPosition, progressTile)
        notifyItemInserted(scrollPosition)
    }

    /**
     * Returns true here, so every check on it passes; it is not open, so subclasses cannot change
     * it.
     */
    fun isDynamicContentEnabled(): Boolean = true

    /**
     * Appends one footer tile, first removing a trailing loading tile so the footer takes its
     * place. Nothing is added when the last tile is already a footer, so the screen's
     * onFooterAdded runs only when a footer was actually inserted.
     */
    fun addFooterTile() {
        removeSpinnerTile()
        if (!feedTiles.isEmpty()) {
            val lastTile = feedTiles[feedTiles.size - 1]
            if (lastTile.type != null && lastTile.type == TILE_TYPE_FOOTER) {
                return
            }
        }
        val footerTile = TileInfoV2()
        footerTile.type = TILE_TYPE_FOOTER
        feedTiles.add(footerTile)
        notifyItemInserted(feedTiles.size - 1)

        screenRef.get()?.onFooterAdded()
    }

    /**
     * Removes the dynamic-content constraint without waiting for a content tile to bind; it has no
     * effect after the first removal until clear resets the flag.
     */
    fun notifyContentShownIfNeeded() {
        val appScreen = screenRef.get()
        if (isDynamicContentEnabled() && appScreen != null && !hasLoggedContentShown) {
            appScreen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT)
            hasLoggedContentShown = true
        }
    }

    /**
     * Adds a tile type after construction: the type joins supportedTileTypes, and a configurator
     * is built only if none exists for it yet, wired to the same coordinators as in
     * setupConfigurators and to the screen's current event logger. Nothing changes once the screen
     * has been collected. Tiles of the new type already dropped by earlier filtering are not
     * brought back; only later inserts keep them.
     */
    fun registerConfigurator(tileTypeToAdd: Int, screenGlobals: ScreenGlobals) {
        val screen = screenRef.get() ?: return
        supportedTileTypes.add(tileTypeToAdd)
        if (!configuratorMap.containsKey(tileTypeToAdd)) {
            val configurator = createConfigurator(screenGlobals, urlDispatcher, tileTypeToAdd)
            if (configurator != null) {
                val coordinators = additionalEventCoordinators
                if (coordinators != null) {
                    configurator.setUserEventCoordinators(coordinators)
                } else {
                    configurator.setUserEventCoordinator(userEventCoordinator)
                }
                val logger = screen.getEventLogger()
                configurator.setEventLogger(logger)
                configuratorMap[tileTypeToAdd] = configurator
            }
        }
    }


    /**
     * Releases the scroll tracker; attachScrollTracker attaches it again.
     */
    open fun pauseScrollTracking() {
        scrollTracker.release()
    }

    /**
     * Appends after the last tile through insertTiles, so filtering, dataPos numbering and the
     * decoration rule all apply.
     */
    open fun appendTiles(tiles: ArrayList<TileInfoV2>) {
        insertTiles(tiles, feedTiles.size)
    }

    /**
     * Sets the expiry flag on the first banner tile only and rebinds it; with no banner tile
     * nothing happens.
     */
    fun setExpiredTileState(isExpired: Boolean) {
        var tileIndex = -1
        for (i in feedTiles.indices) {
            val currentTile = feedTiles[i]
            if (currentTile.type == TILE_TYPE_BANNER) {
                tileIndex = i
                break
            }
        }
        if (tileIndex != -1) {
            val tile = feedTiles[tileIndex]
            tile.isExpired = isExpired
            notifyItemChanged(tileIndex)
        }
    }

    /**
     * Inserts the filtered tiles at positionStart. An empty input returns before any notify;
     * otherwise filtering can shrink the count, and the inserted range uses the filtered size. The
     * range change after it rebinds every tile from positionStart to the end so shifted rows
     * refresh. Example: 5 tiles, 3 inserted at 2 with one dropped: notifyItemRangeInserted(2, 2),
     * then notifyItemRangeChanged(2, 5) over the 7 tiles now present.
     */
    open fun insertTiles(tiles: ArrayList<TileInfoV2>, positionStart: Int) {
        if (tiles.isEmpty()) {
            return
        }
        val filteredTiles = filterTileList(tiles)
        feedTiles.addAll(positionStart, filteredTiles)

        // The rule sees the whole list with the new tiles already in place, before any row is
        // rebound.
        decorationRule?.onTilesUpdated(this, feedTiles)

        notifyItemRangeInserted(positionStart, filteredTiles.size)
        notifyItemRangeChanged(positionStart, feedTiles.size - positionStart)
    }

    /**
     * Tiles of these types still pass filterTileList but get no new dataPos; open so subclasses
     * can change the set. Called once per kept tile during filtering.
     */
    open fun excludedTileTypes(): Set<Int> {
        return hashSetOf(999, 1027)
    }

    /**
     * Appends one TILE_TYPE_LOADING tile to the caller's own list, then appends that whole list to
     * the feed. Null or empty input does nothing. The loading tile survives filtering only when
     * TILE_TYPE_LOADING is a supported type.
     */
    fun addPlaceholderTile(tiles: ArrayList<TileInfoV2>?) {
        tiles?.let {
            if (it.isEmpty()) {
                return@let
            }
            val placeholderTile = TileInfoV2()
            placeholderTile.type = TILE_TYPE_LOADING
            it.add(placeholderTile)
            appendTiles(it)
        }
    }

    /**
     * Replaces the whole feed using the caller's diff callback. New tiles are filtered and
     * numbered first, continuing dataPos from the old feed's last numbered tile. calculateDiff
     * runs before feedTiles is cleared, so the comparison sees the old contents even if the
     * callback keeps that same list; dispatchUpdatesTo runs last, once the list already holds the
     * new tiles.
     */
    fun updateTilesWithDiff(tiles: List<TileInfoV2>, diffCallback: TileDiffCallback2) {
        val filteredTiles = filterTileList(tiles)

        diffCallback.setTileLists(feedTiles, filteredTiles)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        feedTiles.clear()
        feedTiles.addAll(filteredTiles)
        diffResult.dispatchUpdatesTo(this)
    }

    // Drops unsupported tiles and numbers the rest after the last tile that has a data position.
    fun filterTileList(tiles: List<TileInfoV2>): List<TileInfoV2> {
        // Numbering resumes after the last tile in the feed that has a dataPos. Example: feed
        // dataPos values [0, 1, null] give 1 as the first non-null from the end, so new tiles
        // start at 2; an empty feed, or one with no dataPos at all, starts at 0.
        var nextDataPos = feedTiles.asReversed().firstOrNull { it.dataPos != null }?.dataPos?.plus(1) ?: 0
        val filteredTiles = ArrayList<TileInfoV2>()

        // A tile is kept when its type is supported and it is not an affiliate tile while the
        // affiliate store flag is off; with the flag on, affiliate tiles pass on type alone.
        tiles.forEach { tile ->
            if (!(!FeatureFlagHelper.isAffiliateStoreEnabled() && Affiliate.isAffiliate(tile))
                && supportedTileTypes.contains(tile.type)) {
                filteredTiles.add(tile)

                // The kept tile's own dataPos is overwritten, so the caller's objects change too.
                // Example: starting at 4, kept types [A, 999, B] give A 4 and B 5, while the 999
                // tile keeps whatever dataPos it had.
                if (!excludedTileTypes().contains(tile.type)) {
                    tile.dataPos = nextDataPos
                    nextDataPos++
                }
            }
        }

        return filteredTiles
    }

    /**
     * Passes every tile currently in the feed to widgetDataSource.updateTile; neither the list nor
     * the adapter changes here.
     */
    open fun unbindTiles() {
        for (tile in feedTiles) {
            widgetDataSource.updateTile(tile)
        }
    }

    /** The tiles this feed shows, in order; subclasses read and change them in place. */
    open fun getTiles(): MutableList<TileInfoV2> = feedTiles

    /** Replaces the tiles this feed shows; the caller notifies the change. */
    open fun setTiles(tiles: ArrayList<TileInfoV2>) {
        // Swaps the reference, so the caller's list becomes the backing list and later changes to
        // it change the adapter's data.
        feedTiles = tiles
    }

    /**
     * True when any tile has exactly this type; an empty feed gives false.
     */
    fun containsTileOfType(type: Int): Boolean {
        for (tile in feedTiles) {
            if (tile.type != null && tile.type == type) {
                return true
            }
        }
        return false
    }

    /**
     * Builds a new configurator for one tile type, or returns null when the recycler view is gone,
     * the type is unknown, or the configurator needs a screen or an interface that is missing.
     * Several branches also subscribe this adapter to NotificationCenter events that
     * onNotification turns into rebinds for that kind of tile, so only adapters supporting the
     * type subscribe. A return null inside a branch leaves the whole function, with the same
     * result as an else null.
     */
    private fun createConfigurator(
        screenGlobals: ScreenGlobals,
        urlDispatcher: DeepLinkRouter?,
        tileType: Int
    ): TileViewHolderConfigurator? {
        val recyclerView = recyclerViewRef.get() ?: return null
        val context = recyclerView.context
        val notificationCenter = screenGlobals.notificationCenter

        // Several types can share one configurator class, but each call builds a new instance, so
        // each type gets its own.
        val configurator: TileViewHolderConfigurator? = when (tileType) {
            TILE_TYPE_SEARCH_RESULT_INFO -> SearchResultInfoTileViewConfigurator()
            TILE_TYPE_SEARCH_RESULT_SECTION_HEADER -> SearchResultSectionHeaderConfigurator()
            TILE_TYPE_SECTION_HEADER_GRAY -> SectionHeaderGrayConfigurator()
            // Types -5, 20 and 22 are drawn by the same section header configurator.
            TILE_TYPE_SECTION_HEADER, 20, 22 -> SectionHeaderConfigurator(urlDispatcher)
            TILE_TYPE_SEE_MORE -> SeeMoreTileConfigurator(urlDispatcher)
            // Vertical feeds get the reload footer, which receives this adapter as its
            // ReloadCallback; horizontal ones get a plain footer.
            TILE_TYPE_FOOTER -> if (scrollOrientation == RecyclerView.VERTICAL) {
                ReloadFooterTileViewHolderConfigurator(this)
            } else {
                FooterTileConfigurator()
            }
            TILE_TYPE_LOADING -> StoreDetailsLoadingConfigurator()
            11, 28 -> BrandedLookbookTileConfigurator(urlDispatcher, userAccount)
            12 -> {
                // Instant bonus results reach onNotification, which replaces the awarded tiles or
                // rebinds after a failure.
                notificationCenter.addSyncObserver(this, "instantBonusAwardedEvent")
                notificationCenter.addSyncObserver(this, "instantBonusFailed")
                InstantBonusTileConfigurator2(screenGlobals.instantBonusAwarder)
            }
            16 -> BrandedLookbookCoverConfigurator()
            17 -> SimpleLookbookTileConfigurator(screenRef.get(), urlDispatcher)
            // The carousel configurator gets the story, video and first-use managers and the
            // screen as it is, even after that screen has been collected.
            TILE_TYPE_STORIES_CAROUSEL -> VideoTileConfigurator3(
                context,
                screenGlobals.storyManager,
                urlDispatcher,
                userAccount,
                screenGlobals.videoController,
                screenGlobals.ftueStateManager,
                screenRef.get()
            )
            -888 -> VideoVolumeTileConfigurator(screenGlobals.videoController)
            TILE_TYPE_REFERRALS_INLINE_PROMPT -> {
                val screen = screenRef.get()
                if (screen != null) ReferralsInlinePromptTileViewHolderConfigurator(screen) else null
            }
            TILE_TYPE_UNLOCK_RECEIPT_SCANS -> UnlockReceiptScansTileConfigurator(
                recyclerView.context,
                screenGlobals.ftueStateManager,
                screenGlobals.unlockReceiptManager
            )
            // Only screens that implement FeedTileHost get this configurator.
            TILE_TYPE_FEED_TILE_HOST -> {
                val screen = screenRef.get() ?: return null
                if (screen is FeedTileHost) FeedTileHostConfigurator(screen) else null
            }
            TILE_TYPE_RECEIPT_PLACEHOLDER -> ReceiptPlaceholderConfigurator()
            TILE_TYPE_FEED_TITLE -> FeedTitleConfigurator()
            TILE_TYPE_FEED_SPACER -> FeedSpacerConfigurator()
            TILE_TYPE_RECEIPT_IMAGES -> {
                val screen = screenRef.get() ?: return null
                // Needs both a KicksActivity as the screen's base activity and a FeedFragment
                // screen.
                if (screen.baseActivity is KicksActivity && screen is FeedFragment)
                    ReceiptImagesConfigurator(
                        screen.baseActivity as KicksActivity,
                        screen
                    )
                else null
            }
            TILE_TYPE_FEED_DIVIDER -> FeedDividerConfigurator()
            // The screen must itself implement ReceiptSelectorCallbacks.
            TILE_TYPE_RECEIPT_SELECTOR -> {
                val screen = screenRef.get() ?: return null
                if (screen is ReceiptSelectorCallbacks)
                    ReceiptSelectorConfigurator(screenRef.get() as ReceiptSelectorCallbacks?)
                else null
            }
            TILE_TYPE_STORE_DETAILS_ADDRESS -> StoreDetailsAddressTileViewHolderConfigurator(
                screenGlobals.locationRepository,
                screenRef.get(),
                screenGlobals.userAccount
            )
            TILE_TYPE_STORE_DETAILS -> StoreDetailsConfigurator()
            // Subscribes to save and read-state events before the screen check, so the
            // subscriptions stay even when no configurator is returned.
            3 -> {
                notificationCenter.addSyncObserver(this, "storiesSaveDoneEvent")
                notificationCenter.addSyncObserver(this, "story_read_state_updated")
                notificationCenter.addSyncObserver(this, "storiesSavedStateUpdated")
                val screen = screenRef.get()
                if (screen != null) LookbookTileConfigurator2(
                    screenGlobals.storyManager,
                    urlDispatcher,
                    userAccount,
                    screen
                ) else null
            }
            14, 46 -> StoreV2TileViewHolderConfigurator(
                recyclerView.context,
                screenGlobals.userAccount,
                screenGlobals.distanceCalculator,
                urlDispatcher
            )
            // Scan tiles need both context and screen. Horizontal feeds use the horizontal scan
            // configurator; vertical ones need this adapter to be a
            // ScanBarcodeTileConfigurator.TileInfoProvider, which only a subclass can be, and
            // otherwise get none. The ScanBCSucceeded subscription is made in both cases once
            // context and screen exist.
            23 -> {
                val screen = screenRef.get()
                if (context != null && screen != null) {
                    notificationCenter.addSyncObserver(this, "ScanBCSucceeded")
                    if (scrollOrientation == RecyclerView.HORIZONTAL) {
                        HorizontalScanTileViewHolderConfigurator(screen, screenGlobals, userAccount, screenGlobals.remoteConfig)
                    } else if (this is ScanBarcodeTileConfigurator.TileInfoProvider) {
                        ScanBarcodeTileConfigurator(
                            context,
                            screenGlobals.locationRepository2,
                            screenGlobals.unlockReceiptManager,
                            screen,
                            this,
                            urlDispatcher,
                            screenGlobals.offlineScanManager,
                            userAccount,
                            screenGlobals.appPrefs
                        )
                    } else null
                } else null
            }
            // Only an adapter subclass implementing ScanCountProvider gets this header.
            24 -> if (context != null && this is ScanMissionHeaderConfigurator.ScanCountProvider) {
                ScanMissionHeaderConfigurator(context, this)
            } else null
            // Type 27 is the one init adds when 18 or 0 is supported; its saved-state events go to
            // afterItemSaveEvent.
            27 -> {
                notificationCenter.addSyncObserver(this, "productSavedStateUpdated")
                ProductTileConfigurator(screenGlobals.productManager, urlDispatcher)
            }
            30 -> SponsorBannerConfigurator()
            31 -> {
                notificationCenter.addSyncObserver(this, "storyCardSavedStateUpdated")
                StoryCardSaveTileConfigurator(screenGlobals.storyCardSaveController, urlDispatcher)
            }
            32 -> PastItemTile()
            33 -> PastHeaderTile()
            34 -> {
                notificationCenter.addSyncObserver(this, "storyCardSavedStateUpdated")
                StoryCardTileConfigurator(screenGlobals.storyCardSaveController, urlDispatcher, context)
            }
            35 -> {
                notificationCenter.addSyncObserver(this, "instantBonusAwardedEvent")
                notificationCenter.addSyncObserver(this, "instantBonusFailed")
                InstantBonusTileConfigurator(screenGlobals.instantBonusAwarder)
            }
            36 -> PendingHeaderTile()
            37 -> PendingItemTile(context)
            38 -> InvalidReceiptTile()
            39 -> PendingReceiptTile()
            41 -> BirthdayKicksTile(screenGlobals.profileInfo)
            // The cast throws ClassCastException unless this adapter is a ScansListAdapter, so
            // type 43 can be supported only by that subclass.
            43 -> LocationPickerHeaderConfigurator(
                urlDispatcher,
                this as ScansListAdapter
            )
            44 -> if (context != null) ReceiptRulesKickbateTileConfigurator() else null
            47 -> SectionHeaderConfigurator2(urlDispatcher)
            48 -> ReceiptProductHeaderConfigurator()
            // Types 49 and 50 need this adapter to be a GenericCategoryJumpAdapter and give no
            // configurator otherwise.
            49 -> if (this is GenericCategoryJumpAdapter) ReceiptProductTileConfigurator(this) else null
            50 -> if (this is GenericCategoryJumpAdapter) KickbateConfigurator(this, userAccount, context) else null
            51 -> BrandedLookbookConfigurator(urlDispatcher, userAccount)
            52 -> {
                notificationCenter.addSyncObserver(this, "EventVideoAwardRequestStart")
                notificationCenter.addSyncObserver(this, "EventVideoAwardRequestCompleted")
                VideoTileConfigurator2(screenGlobals.videoController, screenGlobals.storyCardSaveController, userAccount)
            }
            53 -> FeaturedContentTileConfigurator(
                urlDispatcher,
                screenGlobals.videoController,
                userAccount,
                screenRef.get()
            )
            // Types 54, 55 and 59 share one receipt class and 56, 57 and 58 another; each type
            // still gets its own instance.
            54, 55, 59 -> AggregatedReceiptTile(urlDispatcher)
            56, 57, 58 -> KicksActivityReceiptDetailsViewHolderConfigurator(screenGlobals.remoteConfig)
            60 -> ReceiptPromoConfigurator(urlDispatcher)
            63 -> OnlineStoreDescriptionTileConfigurator()
            // No configurator without a screen; otherwise the orientation picks the horizontal or
            // the second, vertical offer configurator.
            64 -> {
                val screen = screenRef.get()
                if (screen == null) {
                    null
                } else if (scrollOrientation == RecyclerView.HORIZONTAL) {
                    OnlineOfferTileConfigurator(screen, screenGlobals.onlineStoreVisitManager)
                } else {
                    OnlineOfferTileConfigurator2(screen, screenGlobals.onlineStoreVisitManager)
                }
            }
            65 -> PromoCarouselConfigurator()
            -15 -> SearchBarViewHolderConfigurator(context)
            -26 -> SavedChainTileViewHolderConfigurator(context, screenGlobals.bitmapHelpers, screenGlobals.urlDispatcherFactory.dispatcher(), screenRef.get()?.eventLogger)
            -27 -> ProfileHeaderViewHolderConfigurator()
            -28 -> SavesTabViewHolderConfigurator()
            -38 -> StoresSearchRowViewHolderConfigurator(context)
            -39 -> LocationFilterHeaderTileViewHolderConfigurator()
            -29 -> DealInfoTileViewHolderConfigurator(context, screenGlobals.locationNotifier, screenGlobals.userAccount, screenGlobals.urlDispatcherFactory.dispatcher())
            // let gives null once the screen is gone, so type 13 then has no configurator.
            13 -> screenRef.get()?.let { DealTileViewHolderConfigurator(context, it, screenGlobals.urlDispatcherFactory.dispatcher(), screenGlobals.dealsDataSource) }
            // a store's deals in the deals list, bound by the older list adapter's binder
            21 -> screenRef.get()?.let { screen ->
                RecyclerViewHolderTileConfigurator(AggregateDealsTileV2ViewHolderConfigurator(urlDispatcher, context)
                    .apply { setUserEventLogger(screen.eventLogger); setUserEventCoordinator(SimpleUserEventCoordinator()) })
            }
            67 -> RetailerReceiptOfferConfigurator(urlDispatcher, screenGlobals.unlockReceiptManager)
            68 -> RetailerReceiptOfferConfigurator2(urlDispatcher)
            69 -> SelectedRewardTileViewHolderConfigurator(screenGlobals, recyclerView.context)
            71 -> {
                val screen = screenRef.get()
                if (screen != null) LookbookOnlineOfferTileViewHolderConfigurator(screen, screenGlobals.onlineStoreVisitManager) else null
            }
            73 -> ScanScreenConfigurator(
                context,
                screenGlobals.userAccount,
                notificationCenter,
                screenGlobals.appPrefs
            )
            74 -> GroupHeaderTimerConfigurator()
            // Types 75, 78, 79 and 80 all use HeightCalculator; only 75 and 78 also follow video
            // award events.
            75, 78 -> {
                notificationCenter.addSyncObserver(this, "EventVideoAwardRequestStart")
                notificationCenter.addSyncObserver(this, "EventVideoAwardRequestCompleted")
                notificationCenter.addSyncObserver(this, "story_read_state_updated")
                val screen = screenRef.get()
                if (screen != null) HeightCalculator(
                    recyclerView.context,
                    screenGlobals.storyManager,
                    urlDispatcher,
                    userAccount,
                    screenGlobals.videoController,
                    screen
                ) else null
            }
            // Types 76 and 77 also rebind on quiz completion, through updateQuizCompletion.
            76, 77 -> {
                notificationCenter.addSyncObserver(this, "story_read_state_updated")
                notificationCenter.addSyncObserver(this, "quiz_complete_state_updated")
                val screen = screenRef.get()
                if (screen != null) HorizontalSponsoredLookbookTileComposeViewHolderConfigurator(
                    context,
                    screenGlobals.storyManager,
                    urlDispatcher,
                    userAccount,
                    screenGlobals.videoController,
                    screen
                ) else null
            }
            79, 80 -> {
                notificationCenter.addSyncObserver(this, "story_read_state_updated")
                val screen = screenRef.get()
                if (screen != null) HeightCalculator(
                    recyclerView.context,
                    screenGlobals.storyManager,
                    urlDispatcher,
                    userAccount,
                    screenGlobals.videoController,
                    screen
                ) else null
            }
            81 -> ForceCheckHeaderConfigurator(context, urlDispatcher)
            82 -> ReceiptProductSelectorFooterConfigurator()
            83 -> VideoTileConfigurator(context, screenGlobals.videoController)
            84 -> {
                notificationCenter.addSyncObserver(this, "EventAllVideoCompleted")
                GroupHeaderTileViewHolderConfigurator()
            }
            // A StoreFeedAdapter subclass gets the category kick tile; every other adapter gets
            // the subtile category configurator.
            85 -> {
                if (this is StoreFeedAdapter) StoreCategoryKickTileConfigurator(screenGlobals.onlineStoreVisitManager, urlDispatcher)
                else SubtileCategoryConfigurator(screenGlobals.onlineStoreVisitManager, urlDispatcher)
            }
            86 -> InlineVideoTileConfigurator(screenGlobals.videoController)
            87 -> HorizontalSurveyTileViewHolderConfigurator(context, urlDispatcher)
            // Init adds type 92 to every adapter, so each has this volume configurator; -888
            // builds the same class.
            92 -> VideoVolumeTileConfigurator(screenGlobals.videoController)
            // The tile type is passed in so one class serves all five promo types.
            100, 101, 102, 103, 105 -> PromoTileConfigurator(urlDispatcher, tileType)
            108 -> BarcodePromoConfigurator(context, urlDispatcher, screenRef)
            109 -> FeaturedTileConfigurator(urlDispatcher, screenRef)
            114 -> OwnTheTripVideoTileComposeViewHolderConfigurator(
                urlDispatcher
            )
            // Horizontal feeds get their own no-content layout; vertical ones use
            // NoContentViewHolderConfigurator, whose createMessageTile addNoContentTile also uses.
            1005 -> if (scrollOrientation == RecyclerView.HORIZONTAL) {
                HorizontalNoContentConfigurator(context)
            } else {
                NoContentViewHolderConfigurator(context)
            }
            // Type 1014, used by addProgressTile and added in init when offline education V2 is
            // supported, builds the same class as TILE_TYPE_OFFLINE_EDUCATION_V3.
            1014 -> OfflineEducationV3Configurator(
                urlDispatcher,
                screenGlobals.redeemedRewardsDatasource,
                screenGlobals.offlineScanManager,
                context
            )
            // Type 1027 is also in excludedTileTypes, so these tiles get no new dataPos.
            1027 -> SearchLoadingTileConfigurator()
            1028 -> OfferDetailsHeaderConfigurator(urlDispatcher)
            1034 -> OfferDetailsDividerConfigurator()
            1035 -> OfferDetailsSpacerConfigurator()
            1036 -> {
                val screen = screenRef.get()
                if (screen != null) OfferDetailsScanTileConfigurator(
                    screen,
                    recyclerView.context,
                    screenGlobals.locationRepository2,
                    screenGlobals.offlineScanManager,
                    userAccount,
                    urlDispatcher,
                    screenGlobals.appPrefs,
                    notificationCenter
                ) else null
            }
            // Types 1037 and 1039 share the compose receipt configurator.
            1037, 1039 -> {
                val screen = screenRef.get()
                if (screen != null) OfferDetailsReceiptTileComposeConfigurator(
                    screen,
                    screenGlobals,
                    userAccount,
                    urlDispatcher
                ) else null
            }
            1038 -> ProductUnavailabilityConfigurator(
                context,
                screenGlobals.userAccount,
                notificationCenter
            )
            1040 -> {
                val screen = screenRef.get()
                if (screen != null) OfferDetailBundleReceiptConfigurator(
                    screen,
                    context,
                    screenGlobals.locationRepository2,
                    userAccount,
                    urlDispatcher,
                    notificationCenter,
                    screenGlobals.distanceCalculator,
                    screenGlobals.userAccount,
                    screenGlobals.unlockReceiptManager
                ) else null
            }
            1041 -> {
                val screen = screenRef.get()
                if (screen != null) AssociatedOffersConfigurator(
                    context,
                    screen
                ) else null
            }
            1043 -> OnlinePurchaseTileConfigurator(screenGlobals.onlineStoreVisitManager)
            1045 -> {
                notificationCenter.addSyncObserver(this, "eventPostScanNotificationUpdated")
                PostScanNotificationTileConfigurator(context, screenGlobals.postScanNotificationController)
            }
            1046 -> {
                val screen = screenRef.get()
                if (screen != null) ScanMissionTileConfigurator(
                    screen,
                    context,
                    screenGlobals.locationRepository2,
                    userAccount,
                    urlDispatcher
                ) else null
            }
            1048 -> SessionCachedTileConfigurator(screenGlobals, urlDispatcher, screenRef.get())
            1051 -> ShoppingTripReminderTileViewHolderConfigurator()
            4001 -> CPGLocationFeedTileViewHolderConfigurator(screenGlobals, urlDispatcher, screenRef.get())
            // Types 4005 and 4014 rebind on online offer clicks through notifyTilesOfType; this
            // configurator takes the screen even when it is null.
            4005, 4014 -> {
                notificationCenter.addSyncObserver(this, "eventOnlineOfferClickSucceeded")
                val screen = screenRef.get()
                OnlineOffersConfigurator(screenGlobals, urlDispatcher, screen)
            }
            4006 -> CPGCategoryWidgetTileViewHolderConfigurator(screenGlobals, urlDispatcher, screenRef.get())
            4009 -> {
                val screen = screenRef.get()
                if (screen != null) CollectionTileConfigurator(screenGlobals, urlDispatcher, screen) else null
            }
            4011 -> FeedSectionConfigurator(screenGlobals, urlDispatcher, screenRef.get())
            4012 -> AutoHeightTileConfigurator(screenGlobals, urlDispatcher, screenRef.get())
            4013 -> HorizontalSponsoredLookbookTileViewHolderConfigurator(screenGlobals, urlDispatcher, screenRef.get())
            4015 -> EmptySavesConfigurator(context, urlDispatcher)
            // the first-use store and category pickers' tiles share these types: their header, store/category and option
            TILE_TYPE_BUTTON -> if (screenRef.get() is com.melmetro.app.launch.FirstUseStorePickerScreen) SurveyOptionTileConfigurator() else ButtonConfigurator()
            TILE_TYPE_TITLE -> if (screenRef.get() is com.melmetro.app.launch.FirstUseStorePickerScreen) FirstUsePersonalizationTileConfigurator() else TitleConfigurator()
            TILE_TYPE_TAG -> if (screenRef.get() is com.melmetro.app.launch.FirstUseStorePickerScreen) FirstUsePersonalizationHeaderConfigurator() else TagConfigurator()
            TILE_TYPE_NEWS_FEED_CARD -> NewsFeedCardConfigurator(urlDispatcher)
            // TILE_TYPE_ONLINE_OFFER is rebound on the same click event as 4005 and 4014.
            TILE_TYPE_ONLINE_OFFER -> {
                notificationCenter.addSyncObserver(this, "eventOnlineOfferClickSucceeded")
                val screen = screenRef.get()
                if (screen != null) LoadingTileConfigurator(screenGlobals, urlDispatcher, screen) else null
            }
            TILE_TYPE_BUNDLE_PRODUCT_OFFER -> BundleProductOfferConfigurator(context)
            TILE_TYPE_DIVIDER -> DividerConfigurator()
            TILE_TYPE_PADDING -> PaddingTileConfigurator()
            TILE_TYPE_BASE_LINK -> BaseLinkTileConfigurator(urlDispatcher)
            TILE_TYPE_LEARN_MORE -> {
                val screen = screenRef.get()
                if (screen != null) LearnMoreTileConfigurator(screen) else null
            }
            // Gets the weak reference itself rather than the screen.
            TILE_TYPE_RECEIPT_RULES -> ReceiptRulesConfigurator(screenRef)
            TILE_TYPE_STORE_DETAILS_KICKS -> StoreDetailsKicksTileConfigurator(
                context,
                urlDispatcher,
                screenGlobals.userAccount,
                screenGlobals.awardsManager,
                screenGlobals.ftueStateManager,
                screenGlobals.unlockReceiptManager
            )
            TILE_TYPE_FAVORITE_CHAINS -> FavoriteChainsTileConfigurator(context, urlDispatcher)
            // Lookbook end and lookbook tiles subscribe to save done, save failed and saved-state
            // events; a save failure shows a dialog in onNotification.
            TILE_TYPE_BRANDED_LOOKBOOK_END -> {
                notificationCenter.addSyncObserver(this, "storiesSaveDoneEvent")
                notificationCenter.addSyncObserver(this, "storiesSaveFailedEvent")
                notificationCenter.addSyncObserver(this, "storiesSavedStateUpdated")
                BrandedLookbookEndTileConfigurator()
            }
            TILE_TYPE_LOOKBOOK_DESCRIPTION -> LookbookDescriptionConfigurator()
            TILE_TYPE_LOOKBOOK -> {
                notificationCenter.addSyncObserver(this, "storiesSaveDoneEvent")
                notificationCenter.addSyncObserver(this, "storiesSaveFailedEvent")
                notificationCenter.addSyncObserver(this, "storiesSavedStateUpdated")
                LookbookTileConfigurator(
                    screenGlobals.storyManager,
                    screenGlobals.bitmapHelpers,
                    urlDispatcher
                )
            }
            TILE_TYPE_OFFLINE_EDUCATION_V3 -> OfflineEducationV3Configurator(
                urlDispatcher,
                screenGlobals.redeemedRewardsDatasource,
                screenGlobals.offlineScanManager,
                context
            )
            TILE_TYPE_OFFLINE_EDUCATION_V2 -> {
                val manager = screenGlobals.awardsManager
                OfflineEducationV2Configurator(urlDispatcher, manager)
            }
            // -12 is the product details' no-network tile (a title and subtitle); PromoTileConfigurator has no layout for it
            TILE_TYPE_PROMO -> ErrorTileConfigurator()
            TILE_TYPE_PRODUCT_UNAVAILABILITY -> OfferDetailsTileConfigurator()
            // Product info tiles rebind on product saved-state events.
            TILE_TYPE_PRODUCT_INFO -> {
                notificationCenter.addSyncObserver(this, "productSavedStateUpdated")
                ProductInfoTileConfigurator(urlDispatcher, context)
            }
            else -> null
        }

        return configurator
    }



    /**
     * Open so subclasses can return a different configurator for a type; within this class the
     * create, bind and attach paths read configuratorMap directly.
     */
    open fun getViewHolderConfigurator(tileType: Int): TileViewHolderConfigurator? =
        configuratorMap[tileType]

    /**
     * Attaches the scroll tracker created in init to the given recycler view; pair with
     * pauseScrollTracking.
     */
    fun attachScrollTracker(recyclerView: SKRecyclerView?) {
        scrollTracker.attach(this, recyclerView)
    }

    /**
     * Removes the spacing decoration added in init, if the recycler view still exists.
     */
    fun removeDefaultItemDecoration() {
        recyclerViewRef.get()?.removeItemDecoration(itemDecoration)
    }

    // Tears the adapter down as the screens written against the older adapter do: onDestroy, then release.
    open fun destroy() {
        // The subclass hook runs while the scroll tracker and subscriptions are still in place;
        // release then removes them.
        onDestroy()
        release()
    }

    /**
     * Counts every tile, including loading, footer and other structural tiles.
     */
    override fun getItemCount(): Int {
        return feedTiles.size
    }


    /**
     * The tile type doubles as the view type, which is how onCreateViewHolder and the bind
     * callbacks find the configurator.
     */
    override fun getItemViewType(position: Int): Int {
        return feedTiles[position].type
    }

    /**
     * Gives null for an index outside the list instead of throwing; open so subclasses can map
     * positions differently.
     */
    open fun getTileAt(position: Int): TileInfoV2? {
        return feedTiles.getOrNull(position)
    }

    /**
     * Handles both success and failure of a module request: every tile whose type is in the
     * ParamModuleRequestWidgetTypes set is rebound. Example: the set {23} with scan tiles at
     * positions 1 and 4 rebinds 1 and 4. Missing arguments or a missing set do nothing.
     */
    private fun afterModuleRequestEvent(args: HashMap<String, Any>?) {
        if (args == null) {
            return
        }
        val moduleTypesRequested = args["ParamModuleRequestWidgetTypes"] as HashSet<*>?
        if (moduleTypesRequested == null) {
            return
        }
        for (i in feedTiles.indices) {
            val type = feedTiles[i].type
            if (moduleTypesRequested.contains(type)) {
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Rebinds only type 23 tiles whose product family the offline scan manager reports as awarded;
     * tiles without a family id are skipped.
     */
    fun refreshScanTiles() {
        for (i in feedTiles.indices) {
            val tile = feedTiles[i]
            if (tile.type == 23) {
                val familyId = tile.productFamilyId
                if (familyId != null && productDataSource.isFamilyIdAwarded(familyId)) {
                    notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * Rebinds every tile of the given type, not only the first.
     */
    fun notifyTilesOfType(tileType: Int) {
        for (i in feedTiles.indices) {
            if (feedTiles[i].type != null && feedTiles[i].type == tileType) {
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Rebinds every tile whose token's cacheKey equals the key. The global save count moves only
     * when requested and when the tile already has one: a save adds 1, otherwise 1 is taken away.
     * Example: a count of 10 becomes 11 on a save and 9 on an unsave. Tiles without a token are
     * skipped, and a null key does nothing.
     */
    fun updateSaveCountByCacheKey(
        cacheKey: String?,
        updateGlobalSaveCount: Boolean,
        wasSavedToPointsAccount: Boolean
    ) {
        if (cacheKey == null) {
            return
        }
        for (i in feedTiles.indices) {
            if (feedTiles[i].token != null && cacheKey == feedTiles[i].token!!.cacheKey) {
                if (updateGlobalSaveCount && feedTiles[i].globalSaveCount != null) {
                    if (wasSavedToPointsAccount) {
                        feedTiles[i].globalSaveCount = feedTiles[i].globalSaveCount!!.plus(1L)
                    } else {
                        feedTiles[i].globalSaveCount = (feedTiles[i].globalSaveCount!! + -1L)
                    }
                }
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Works like updateSaveCountByCacheKey but matches tiles through TileUtils.matchesItemId
     * instead of the token's cache key.
     */
    fun updateSaveCountById(
        itemId: String?,
        shouldUpdateGlobalSaveCount: Boolean,
        wasSavedToPointsAccount: Boolean
    ) {
        if (itemId == null) {
            return
        }
        for (i in feedTiles.indices) {
            if (TileUtils.matchesItemId(feedTiles[i], itemId)) {
                if (shouldUpdateGlobalSaveCount && feedTiles[i].globalSaveCount != null) {
                    if (wasSavedToPointsAccount) {
                        feedTiles[i].globalSaveCount = feedTiles[i].globalSaveCount!!.plus(1L)
                    } else {
                        feedTiles[i].globalSaveCount = (feedTiles[i].globalSaveCount!! + -1L)
                    }
                }
                notifyItemChanged(i)
            }
        }
    }

    // Rebinds the tiles that belong to the given quiz.
    fun updateQuizCompletion(quizId: String?) {
        // A null id does nothing; every tile whose quizId equals it is rebound.
        if (quizId == null) {
            return
        }
        for (i in feedTiles.indices) {
            if (quizId == feedTiles[i].quizId) {
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Non-negative types count as content, so structural tiles such as loading (-1) and footer
     * (-2) do not lift the dynamic-content constraint. Example: binding a -1 tile leaves it in
     * place, binding a type 23 tile removes it.
     */
    fun isContentTileType(tileType: Int): Boolean {
        return tileType >= 0
    }

    val isTileListEmpty: Boolean
        get() = feedTiles.isEmpty()

    /**
     * Stores the tile on the holder, then binds it with the configurator for the holder's view
     * type. An out-of-range position skips the bind but still runs scroll tracking, the
     * content-shown check and banner visibility.
     */
    override fun onBindViewHolder(viewHolder: TileViewHolder, position: Int) {
        val tileType = viewHolder.itemViewType
        val tile = getTileAt(position)
        if (tile != null) {
            viewHolder.tileInfo = tile
            val configurator = configuratorMap[tileType]
            configurator?.bindViewHolder(viewHolder, tile)
        }

        // Each bind is reported to the scroll tracker, whether or not a tile was bound.
        scrollTracker.onViewPrepareRecycle(viewHolder)
        val appScreen = screenRef.get()
        // The first bound content tile removes the dynamic-content constraint;
        // hasLoggedContentShown keeps this to once until clear.
        if (isDynamicContentEnabled() && appScreen != null && !hasLoggedContentShown && isContentTileType(
                tileType
            )
        ) {
            appScreen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT)
            hasLoggedContentShown = true
        }

        // Runs after the configurator's bind, so the hide flag wins over any visibility the bind
        // set on the banner's children.
        applyBannerVisibility(tileType, viewHolder)

    }

    /**
     * Images are bound on attach, only for positions inside the list and types with a
     * configurator. IllegalArgumentException and IndexOutOfBoundsException from bindImage are
     * caught and dropped, so the attach goes on without the image.
     */
    override fun onViewAttached(viewHolder: RecyclerView.ViewHolder?) {
        val position = viewHolder?.getLayoutPosition() ?: -1
        if (position >= 0 && position < itemCount) {
            val configurator = viewHolder?.let { configuratorMap[it.itemViewType] }
            if (configurator != null) {
                try {
                    configurator.bindImage(viewHolder as TileViewHolder, getTileAt(position))
                } catch (e: IllegalArgumentException) {
                } catch (e: IndexOutOfBoundsException) {
                }
            }
        }
    }

    /**
     * On detach the configurator's onViewRecycled runs, so configurators see a detach as a
     * recycle; positions outside the list are skipped, and IllegalArgumentException is caught.
     */
    override fun onViewDetached(viewHolder: RecyclerView.ViewHolder?) {
        val position = viewHolder?.layoutPosition ?: -1
        if (position < 0 || position >= feedTiles.size) {
            return
        }

        val configurator = viewHolder?.let { configuratorMap[it.getItemViewType()] }
        if (configurator != null) {
            try {
                configurator.onViewRecycled(viewHolder as TileViewHolder)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    /**
     * Needs a configurator for every view type that reaches the list, or the !! throws
     * NullPointerException. filterTileList checks only supportedTileTypes, so a supported type
     * whose configurator could not be built must not appear among the tiles.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
        val configurator = configuratorMap[viewType]
        return configurator!!.createViewHolder(parent)
    }

    /**
     * Lifecycle hooks for the screen that shows the feed; subclasses start and release their
     * loading here.
     */
    open fun onLoad() {}

    /**
     * Empty hook that destroy runs before release.
     */
    open fun onDestroy() {}

    /**
     * Resets the feed for a new load. An OfferDetailsScreenHandler active on the router is
     * unregistered, the list is emptied with a full data-set change, and while the screen exists
     * the content-shown flag is reset and the constraint added again so the next content bind
     * removes it.
     */
    open fun clear() {
        urlDispatcher?.let {
            if (it.activeHandler is OfferDetailsScreenHandler) {
                it.unregister(it.activeHandler)
            }
        }
        feedTiles.clear()
        notifyDataSetChanged()

        val appScreen = screenRef.get()
        if (isDynamicContentEnabled() && appScreen != null) {
            hasLoggedContentShown = false
            appScreen.addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT)
        }
    }

    /**
     * Called back by the reload footer. The last tile, normally the footer, is turned into a
     * loading tile in place and rebound, so its view now comes from the loading configurator; the
     * registered callback, if still alive, then starts the reload. Example: with 8 tiles, position
     * 7 becomes type -1, which removeSpinnerTile, addFooterTile and addNoContentTile later remove
     * as the trailing loading tile.
     */
    override fun onReload() {
        val lastPos = feedTiles.size - 1
        if (lastPos < 0) {
            return
        }
        feedTiles[lastPos].type = TILE_TYPE_LOADING
        notifyItemChanged(lastPos)
        callback?.get()?.onReload()
    }

    /**
     * Routes NotificationCenter events by name to the matching tile update; unknown or null names
     * are ignored.
     */
    override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) {
        if (notificationName == null) {
            return
        }
        var updateStoryKey: String?
        var updateQuizId: String?
        when (notificationName) {
            "storiesSavedStateUpdated" -> {
                val appScreen = screenRef.get()
                if (appScreen == null || arguments == null) {
                    return
                }
                // The item id is matched against token cache keys, and the saved state decides
                // whether the global save count rises or falls.
                if (arguments.get("itemSaveStateKey") != null) {
                    val entityId = arguments.get("itemIdKey") as String?
                    val wasAddedToListObject = arguments.get("itemSaveStateKey")
                    val wasSavedToPointsAccount = wasAddedToListObject as Boolean
                    updateSaveCountByCacheKey(entityId, true, wasSavedToPointsAccount)
                }
                // A sorry dialog appears only when the save failed and the screen is showing.
                if (arguments.get("itemSaveStateUpdatedDueToFailure") != null) {
                    val wasSaveFailureObject = arguments.get("itemSaveStateUpdatedDueToFailure")
                    val wasSaveFailure = wasSaveFailureObject as Boolean
                    if (wasSaveFailure && appScreen.isShowing()) {
                        val fragment = screenRef.get() ?: return
                        val message = fragment
                            .resources
                            .getString(R.string.offer_card_save_unsave_error)
                        dialogsManager.createSorryDialog(message)
                    }
                }
            }
            "quiz_complete_state_updated" -> {
                if (arguments == null) {
                    return
                }
                updateQuizId = arguments.get("updateQuizId") as String?
                updateQuizCompletion(updateQuizId)
            }
            "storiesSaveDoneEvent", "story_read_state_updated" -> afterStoryKeyEvent(arguments)
            "storiesSaveFailedEvent" -> {
                // The error dialog comes first and needs only a showing screen; the tiles for
                // updateStoryKey are then rebound with their counts unchanged.
                val appScreen = screenRef.get() ?: return
                if (appScreen.isShowing()) {
                    val fragment = screenRef.get()
                    val message = fragment
                        ?.resources?.getString(R.string.offer_card_save_unsave_error)
                    dialogsManager.createSorryDialog(message)
                }
                if (arguments == null) {
                    return
                }
                updateStoryKey = arguments.get("updateStoryKey") as String?
                updateSaveCountByCacheKey(updateStoryKey, false, false)
            }
            "instantBonusAwardedEvent" -> {
                if (arguments == null) {
                    return
                }
                // The large and the small replacement tiles are both matched by the same bonus id;
                // replaceTileById also needs equal types, so each replaces only the tile of its
                // own type. A missing replacement is skipped.
                val bonusId = arguments.get("instantBonusId") as String?
                val largeTile = arguments.get("instantBonusLargeKey") as TileInfoV2?
                replaceTileById(bonusId, largeTile)
                val tileSmall = arguments["instantBonusSmallKey"] as TileInfoV2?
                replaceTileById(bonusId, tileSmall)
            }
            "instantBonusFailed" -> {
                // The failed bonus's tiles are rebound before the screen check, so they refresh
                // even when no dialog is shown. A message in the arguments gives a sorry dialog;
                // otherwise a generic dialog appears whose OK button dismisses it.
                var message: String? = null
                val id = arguments?.get("instantBonusId") as String?
                updateSaveCountById(id, false, false)

                if (arguments != null) {
                    message = arguments.get("instantBonusErrorMessageKey") as String?
                }
                val appScreen = screenRef.get()
                if (appScreen == null || !appScreen.isShowing()) {
                    return
                }
                if (message != null) {
                    dialogsManager.createSorryDialog(message)
                } else {
                    if (!NullUtils.isNull(screenRef.get())) {
                        val fragment = screenRef.get() ?: return
                        dialogsManager.createDialog(
                            false, fragment.getString(R.string.common_alert_sorry),
                            fragment.getString(R.string.common_alert_generic),
                            fragment.getString(R.string.common_alert_ok),
                            { dialogHandle ->
                                SKDialogFragment.dismissDialog(
                                    dialogHandle
                                )
                            }, null
                        )
                    }
                }
            }
            "productSavedStateUpdated", "storyCardSavedStateUpdated" -> {
                // Product and story card saves share one handler keyed by item id.
                afterItemSaveEvent(arguments)
            }
            "eventOnlineOfferClickSucceeded" -> {
                // All three online offer tile types rebind on one click event.
                notifyTilesOfType(4005)
                notifyTilesOfType(4014)
                notifyTilesOfType(TILE_TYPE_ONLINE_OFFER)
            }
            "ScanBCSucceeded" -> {
                if (arguments == null) {
                    return
                }
                val tileInfo = arguments.get("scanTileInfo") as TileInfoV2?
                if (tileInfo == null) {
                    return
                }

                // Horizontal feeds merge the incoming tile's JSON into the first matching type 23
                // tile, keep type 23 and that tile's widget type, and copy the merged result's
                // non-final fields back into the existing object, so the list keeps the same
                // instance. A merge conflict leaves the feed unchanged.
                if (scrollOrientation == RecyclerView.HORIZONTAL) {
                    try {
                        val jsonObject = tileInfo.toJsonTree()
                        for (i in feedTiles.indices) {
                            val tile = feedTiles[i]
                            if (tile.type == 23) {
                                val productFamilyId = tile.productFamilyId
                                if (productFamilyId != null && productFamilyId == tileInfo.productFamilyId) {
                                    val originalWidgetType = tile.widgetType // retain original widget type
                                    val newTile: TileInfoV2 = GsonUtils.mergeInto(tile, jsonObject)
                                    newTile.type = 23 // force back to display scan tile
                                    newTile.widgetType = originalWidgetType

                                    copyTileFields(newTile, tile)
                                    notifyItemChanged(i)
                                    break
                                }
                            }
                        }
                    } catch (ex: GsonUtils.JsonObjectExtensionConflictException) {
                        return
                    }
                } else {
                    // Vertical feeds put the incoming tile itself at every matching position,
                    // after giving it the existing tile's type and widget type.
                    for (i in feedTiles.indices) {
                        val tile = feedTiles[i]
                        if (tile.type == 23) {
                            val productFamilyId = tile.productFamilyId
                            if (productFamilyId != null && productFamilyId == tileInfo.productFamilyId) {
                                tileInfo.type = tile.type
                                tileInfo.widgetType = tile.widgetType
                                feedTiles[i] = tileInfo
                                notifyItemChanged(i)
                            }
                        }
                    }
                }
            }
            "EventVideoAwardRequestCompleted",
            "EventVideoAwardRequestStart" ->
                afterVideoAwardEvent(arguments)
            "eventPostScanNotificationUpdated" -> notifyTilesOfType(1045)
            "EventAllVideoCompleted" -> {
                // Marks the first type 84 tile with the given widget id as having finished its
                // videos and rebinds it; other tiles, and events without an id, change nothing.
                if (arguments == null) {
                    return
                }
                val widgetId = arguments.get("ParamWidgetId") as String?
                if (widgetId != null) {
                    for (tile in feedTiles) {
                        if (tile.type != null && tile.type == 84) {
                            if (widgetId != tile.widgetId) {
                                continue
                            }
                            tile.programmaticVideoCompleted = true
                            val index = feedTiles.indexOf(tile)
                            notifyItemChanged(index)
                            break
                        }
                    }
                }
            }
            "EventModuleRequestSuccess",
            "EventModuleRequestFailed" -> afterModuleRequestEvent(
                arguments
            )
        }
    }

    /**
     * Rebinds the tiles for ParamVideoId with counts unchanged, for both the start and the
     * completion of a video award, and only while the screen is showing.
     */
    private fun afterVideoAwardEvent(arguments: HashMap<String, Any>?) {
        val appScreen = screenRef.get()
        if (appScreen == null || !appScreen.isShowing() || arguments == null) {
            return
        }

        val videoId = arguments.get("ParamVideoId") as String?
        updateSaveCountById(videoId, false, false)
    }

    /**
     * Rebinds the tiles whose cache key is updateStoryKey with their counts unchanged.
     */
    private fun afterStoryKeyEvent(arguments: HashMap<String, Any>?) {
        if (arguments == null) {
            return
        }
        val updateStoryKey = arguments.get("updateStoryKey") as String?
        updateSaveCountByCacheKey(updateStoryKey, false, false)
    }

    /**
     * Both itemSaveStateKey and itemSaveStateUpdatedDueToFailure must be present as Booleans,
     * since the non-null casts throw otherwise. Tiles matching itemIdKey get their save count
     * moved up or down and are rebound, and a failure shows a dialog while the screen is showing.
     */
    private fun afterItemSaveEvent(arguments: HashMap<String, Any>?) {
        val appScreen = screenRef.get()
        if (appScreen == null || arguments == null) {
            return
        }
        val entityId = arguments["itemIdKey"] as String?
        val wasAddedToListObject = arguments["itemSaveStateKey"]
        val wasSavedToPointsAccount = wasAddedToListObject as Boolean
        updateSaveCountById(entityId, true, wasSavedToPointsAccount)
        val wasSaveFailureObject = arguments["itemSaveStateUpdatedDueToFailure"]
        val wasSaveFailure = wasSaveFailureObject as Boolean
        if (wasSaveFailure && appScreen.isShowing()) {
            dialogsManager.createSorryDialog(
                appScreen.resources.getString(R.string.common_alert_save_failed)
            )
        }
    }


    /**
     * Builds a fresh router and a fresh configurator map with one configurator per supported type;
     * types whose configurator comes back null stay out of the map. Calling it again replaces
     * every configurator and the router, and the subscriptions made in createConfigurator are
     * requested again.
     */
    fun setupConfigurators(eventLogger: ScreenLogger?, screenGlobals: ScreenGlobals) {
        urlDispatcher = screenGlobals.urlHandler.createRouter()
        configuratorMap = HashMap()
        for (tileTypeToAdd in supportedTileTypes) {
            if (!configuratorMap.containsKey(tileTypeToAdd)) {
                val configurator = createConfigurator(screenGlobals, urlDispatcher, tileTypeToAdd)

                if (configurator != null) {
                    val coordinators = additionalEventCoordinators
                    if (coordinators != null) {
                        configurator.setUserEventCoordinators(coordinators)
                    } else {
                        configurator.setUserEventCoordinator(userEventCoordinator)
                    }
                    configurator.setEventLogger(eventLogger)
                    configuratorMap[tileTypeToAdd] = configurator
                }
            }
        }
    }

    /**
     * Removes the last tile only when it is a loading tile; a loading tile anywhere else stays.
     */
    fun removeSpinnerTile() {
        val lastPos = feedTiles.size - 1
        if (lastPos >= 0) {
            val lastTile = feedTiles[lastPos]
            if (lastTile.type != null && lastTile.type == TILE_TYPE_LOADING) {
                feedTiles.removeAt(lastPos)
                notifyItemRemoved(lastPos)
            }
        }
    }

    /**
     * Removes the first banner tile only.
     */
    fun removeBannerTile() {
        var found = false
        var foundIndex = 0
        for (i in feedTiles.indices) {
            if (feedTiles[i].type == TILE_TYPE_BANNER) {
                foundIndex = i
                found = true
                break
            }
        }
        if (found) {
            feedTiles.removeAt(foundIndex)
            notifyItemRemoved(foundIndex)
        }
    }

    /**
     * Finds the tile with indexOf, so the first equal tile is removed; an absent tile does
     * nothing.
     */
    open fun removeTile(tileInfo: TileInfoV2) {
        val index = feedTiles.indexOf(tileInfo)
        if (index >= 0) {
            feedTiles.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Removes up to numTiles tiles from posStart, clamped to the end of the list; a bad start or a
     * negative count does nothing. The range change after it rebinds every tile that moved up.
     * Example: 10 tiles and removeTileRange(3, 4) remove positions 3 to 6, leaving 6 tiles, then
     * rebind the 3 tiles from position 3.
     */
    open fun removeTileRange(posStart: Int, numTiles: Int) {
        if (posStart < 0 || numTiles < 0 || feedTiles.size <= posStart) {
            return
        }
        val posFinish = Math.min(feedTiles.size, posStart + numTiles) // exclusive
        feedTiles.subList(posStart, posFinish).clear()
        notifyItemRangeRemoved(posStart, posFinish - posStart)
        notifyItemRangeChanged(posStart, feedTiles.size - posStart)
    }

    /**
     * The replacement takes over the old tile's dataPos, and only the first tile with the matching
     * cache key is replaced; a null key or tile does nothing.
     */
    fun replaceTileByCacheKey(cacheKey: String?, tile: TileInfoV2?) {
        if (cacheKey == null || tile == null) {
            return
        }
        for (i in feedTiles.indices) {
            val originalTile = feedTiles[i]
            val token = originalTile.token
            if (token != null && cacheKey == token.cacheKey) {
                tile.dataPos = originalTile.dataPos
                feedTiles[i] = tile
                notifyItemChanged(i)
                return
            }
        }
    }

    /**
     * Like replaceTileByCacheKey, but the match is by item id and the old tile's type must equal
     * the new tile's type.
     */
    private fun replaceTileById(itemId: String?, tile: TileInfoV2?) {
        if (itemId == null || tile == null) {
            return
        }
        for (i in feedTiles.indices) {
            val originalTile = feedTiles[i]
            if (TileUtils.matchesItemId(
                    feedTiles[i],
                    itemId
                ) && feedTiles[i].type == tile.type
            ) {
                tile.dataPos = originalTile.dataPos
                feedTiles[i] = tile
                notifyItemChanged(i)
                return
            }
        }
    }

    /**
     * Replaces the feed with the filtered new tiles using TileDiffCallback, whose diff is computed
     * before the old list is cleared. Null is treated as an empty list, so the feed is emptied and
     * every row is removed through the diff.
     */
    fun updateTiles(newTiles: List<TileInfoV2>?) {
        val nonNullableTiles = newTiles.orEmpty()
        val filteredNewTiles = filterTileList(nonNullableTiles)
        val diffCallback = TileDiffCallback(feedTiles, filteredNewTiles)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        feedTiles.clear()
        if (newTiles != null) {
            feedTiles.addAll(filteredNewTiles)
        }
        diffResult.dispatchUpdatesTo(this)
    }


    /**
     * Same test as containsTileOfType.
     */
    fun hasTileType(type: Int): Boolean {
        for (tile in feedTiles) {
            if (tile.type != null && tile.type == type) {
                return true
            }
        }
        return false
    }

    /**
     * Does nothing once the recycler view is gone.
     */
    fun scrollToTop() {
        recyclerViewRef.get()?.scrollToPosition(0)
    }

    /**
     * Within this class only insertTiles calls it; replacements, diffs and removals do not.
     */
    interface DecorationRule {
        fun onTilesUpdated(feedAdapter: FeedAdapter?, tileList: ArrayList<TileInfoV2>?)
    }

    // The row model of the list-based tile configurators (tileViewConfigurators), moved here from
    // the Java FeedAdapter they were written against.
    interface FeedAdapterNotificationObserver {
        fun invalidatesOnEvent(eventName: String?, args: HashMap<String, Any>?, feedRows: ArrayList<FeedRow>?): Boolean
    }

    interface FeedAdapterPagingDataSource {
        fun fetchNextPage()
    }

    /**
     * Row kinds for FeedRow, which holds up to two tiles per row.
     */
    enum class FeedRowType {
        SUBTAB_SPACER,

        PROMO_300x90,
        PROMO_300x190,
        PROMO_300x260,
        PROMO_300x450,
        PROMO_320x320,

        OFFLINE_WALKIN,
        OFFLINE_WALKIN_EDUCATION,
        NEW_USER_SCAN_BONUS,

        UNSPECIFIED,

        CAROUSEL_PROMO_CONTROLLER,

        GROUP_HEADER,
        SECTION_HEADER,
        NO_CONTENT,

        // offer and lookbook rows of the expanding offers feed (ExpandingOffersFeedAdapter)
        PRODUCTS,
        EXPANDED_OFFER_FULL_IMAGE,
        EXPANDED_OFFER_IMAGE_AND_TEXT,
        LOOKBOOK_FLATTENED,
        LOOKBOOK_USER_BOOK,
        FOOTER_TEXT_VIEW,
        FIND_MORE
    }

    /* public class to define the tile type
     * since individual tile data is a field that's dependant on the tile type itself*/
    class FeedRow @JvmOverloads constructor(
        @JvmField var feedRowType: FeedRowType?,
        @JvmField var firstTile: TileInfoV2?,
        @JvmField var secondTile: TileInfoV2? = null
    ) {
        /**
         * Only indexes 0 and 1 exist; any other index gives null.
         */
        fun tileAtIndex(i: Int): TileInfoV2? = when (i) {
            0 -> firstTile
            1 -> secondTile
            else -> null
        }

        /**
         * Any index other than 0 or 1 is ignored.
         */
        fun setTileAtIndex(i: Int, tile: TileInfoV2?) {
            when (i) {
                0 -> firstTile = tile
                1 -> secondTile = tile
            }
        }
    }

    fun setDecorationRule(rule: DecorationRule?) {
        decorationRule = rule
    }

    /**
     * Copies each public non-final field of TileInfoV2, as listed by getFields, from newTile onto
     * oldTile, so the old object takes the new values while staying in the list. An
     * IllegalAccessException ends the copy at that field and leaves the rest as they were.
     */
    private fun copyTileFields(newTile: TileInfoV2, oldTile: TileInfoV2?) {
        try {
            for (field in TileInfoV2::class.java.getFields()) {
                if (!Modifier.isFinal(field.getModifiers())) {
                    field.set(oldTile, field.get(newTile))
                }
            }
        } catch (ignored: IllegalAccessException) {
        }
    }

    /**
     * Rebinds the whole list so every bound banner applies the new flag.
     */
    fun setHideAllBanner(hideAllBanner: Boolean) {
        isHideAllBanner = hideAllBanner
        notifyDataSetChanged()
    }

    /**
     * Banner holders' item views must be UserEventConstraintLayout, as the cast needs. Only the
     * direct children are hidden or shown; the banner row itself stays in the list.
     */
    private fun applyBannerVisibility(type: Int, holder: TileViewHolder) {
        if (TILE_TYPE_BANNER == type) {
            val offerBanner = holder.itemView as UserEventConstraintLayout
            if (isHideAllBanner) {
                for (child in offerBanner.children) {
                    child.visibility = View.GONE
                }
            } else {
                for (child in offerBanner.children) {
                    child.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Sets where addProgressTile puts its tile; the value is not checked against the list size
     * here.
     */
    fun setScrollPosition(scrollPosition: Int) {
        this.scrollPosition = scrollPosition
    }

    /** Releases the feed once its screen goes away: the same as unregisterObservers here. */
    open fun release() {
        unregisterObservers()
    }

    /**
     * Detaches the scroll tracker, releases the age verification controller and removes this
     * adapter as an observer from notificationCenter.
     */
    open fun unregisterObservers() {
        scrollTracker.detach()
        userAccount.release()
        notificationCenter.removeObserver(this)
    }

    /**
     * Appends one TILE_TYPE_LOADING tile through appendTiles, so it shows only when that type is
     * supported.
     */
    fun addEmptyPlaceholder() {
        val placeholderTile = TileInfoV2()
        placeholderTile.type = TILE_TYPE_LOADING
        val tiles = ArrayList<TileInfoV2>(listOf(placeholderTile))
        appendTiles(tiles)
    }

    /**
     * Replaces a trailing loading tile with a no-content tile for the message. It is added
     * directly, not through filterTileList, so supportedTileTypes is not checked; nothing is added
     * when the last tile is already type 1005.
     */
    fun addNoContentTile(message: String?) {
        removeSpinnerTile()
        if (feedTiles.size > 0 && feedTiles[feedTiles.size - 1].type == 1005) {
            return
        }
        feedTiles.add(NoContentViewHolderConfigurator.createMessageTile(message))
        notifyItemInserted(feedTiles.size - 1)
    }

    /**
     * Stored weakly; the caller must keep the callback alive for onReload to reach it.
     */
    fun setCallback(callback: ReloadFooterTileViewHolderConfigurator.ReloadCallback) {
        this.callback = WeakReference(callback)
    }

    /**
     * Local tile type constants; all are negative, so isContentTileType treats their tiles as
     * non-content.
     */
    companion object {
        const val TILE_TYPE_LOADING = -1
        const val TILE_TYPE_FOOTER = -2
        const val TILE_TYPE_SEE_MORE = -3
        const val TILE_TYPE_SECTION_HEADER = -5
        const val TILE_TYPE_SECTION_HEADER_GRAY = -6
        const val TILE_TYPE_SEARCH_RESULT_SECTION_HEADER = -7
        const val TILE_TYPE_SEARCH_RESULT_INFO = -8
        const val TILE_TYPE_PRODUCT_INFO = -10
        const val TILE_TYPE_PRODUCT_UNAVAILABILITY = -11
        const val TILE_TYPE_PROMO = -12
        const val TILE_TYPE_OFFLINE_EDUCATION_V2 = -13
        const val TILE_TYPE_OFFLINE_EDUCATION_V3 = -14
        const val TILE_TYPE_LOOKBOOK = -22
        const val TILE_TYPE_LOOKBOOK_DESCRIPTION = -23
        const val TILE_TYPE_BRANDED_LOOKBOOK_END = -24
        const val TILE_TYPE_FAVORITE_CHAINS = -25
        const val TILE_TYPE_STORE_DETAILS = -30
        const val TILE_TYPE_STORE_DETAILS_ADDRESS = -32
        const val TILE_TYPE_STORE_DETAILS_KICKS = -35
        const val TILE_TYPE_RECEIPT_RULES = -36
        const val TILE_TYPE_LEARN_MORE = -37
        const val TILE_TYPE_RECEIPT_SELECTOR = -40
        const val TILE_TYPE_FEED_DIVIDER = -42
        const val TILE_TYPE_RECEIPT_IMAGES = -43
        const val TILE_TYPE_FEED_SPACER = -44
        const val TILE_TYPE_FEED_TITLE = -45
        const val TILE_TYPE_RECEIPT_PLACEHOLDER = -46
        const val TILE_TYPE_FEED_TILE_HOST = -47
        const val TILE_TYPE_BASE_LINK = -53
        const val TILE_TYPE_PADDING = -54
        const val TILE_TYPE_DIVIDER = -55
        const val TILE_TYPE_BUNDLE_PRODUCT_OFFER = -56
        const val TILE_TYPE_ONLINE_OFFER = -57
        const val TILE_TYPE_NEWS_FEED_CARD = -59
        const val TILE_TYPE_TAG = -60
        const val TILE_TYPE_TITLE = -61
        const val TILE_TYPE_BUTTON = -62
        const val TILE_TYPE_UNLOCK_RECEIPT_SCANS = -64
        const val TILE_TYPE_REFERRALS_INLINE_PROMPT = -66
        const val TILE_TYPE_STORIES_CAROUSEL = -999
        const val TILE_TYPE_BANNER = -1001
    }
}
