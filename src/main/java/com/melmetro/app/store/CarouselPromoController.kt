/*
 * Runs a horizontally paging promo carousel inside a list row. A finite list of tiles appears
 * endless because the pager is given the tile count times a large repeat factor, and every pager
 * position is reduced modulo the tile count. Each tile's type picks a renderer that builds, binds,
 * logs and handles clicks for its cell. A Timer fires on a background thread and posts a step to a
 * Handler, which moves the pager one position per tick. The page listener then updates the
 * indicator, the shared currentPage and the per-cell visibility keys, and all three nested helpers
 * hold the controller only through weak references.
 */
package com.melmetro.app.store

import app.analytics.AnalyticsTracker
import android.content.Context
import android.os.Handler
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.controllers.ScrollTracker
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.logging.ViewVisibilityChecker
import com.melmetro.app.logging.ViewabilityListener
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tabs.BaseTabScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.video.VideoController
import com.melmetro.app.widget.SKViewPager
import com.melmetro.app.widget.UserEventFrameLayout
import app.dialog.PageIndicator
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import com.melmetro.app.rewards.RedeemedRewardsDatasource
import app.scanning.OfflineScanManager
import app.feed.decoration.TileViewHolder

/**
 * Holds the tile list and pager state that the nested helpers read. Construction builds the
 * adapter, handler, timer and one renderer per supported type, so a view holder can be bound at
 * any time afterwards.
 */
open class CarouselPromoController(context: Context, recyclerViewImageController: ScrollTracker?, dispatcher: DeepLinkRouter, private val userEventCoordinator: ViewabilityListener, eventLogger: ScreenLogger, private val redeemedRewardsDatasource: RedeemedRewardsDatasource, private val scanDataSource: OfflineScanManager, private val videoController: VideoController, notificationCenter: NotificationCenter?, appPrefs: AppPreferences?, profileInfo: ProfileInfoManager?, alertViewFactory: DialogsManager?, appScreen: AppScreen?) {

    /**
     * Auto-advance step that runs on the handler's thread. Each run shows currentPage, updates the
     * indicator and then increments currentPage, so successive ticks walk forward one fake
     * position at a time.
     */
    private class CarouselAutoAdvanceTask(carouselPromoController: CarouselPromoController) : Runnable {
        /**
         * The reference is weak so the queued task does not keep the controller reachable. Once
         * the controller is collected, a run does nothing.
         */
        private val controllerRef: WeakReference<CarouselPromoController> = WeakReference<CarouselPromoController>(carouselPromoController)

        override fun run() {
            val controller = this.controllerRef.get()
            if (controller != null) {
                var pageMultiplier = PAGE_REPEAT_MULTIPLIER_ODD
                if (controller.promoTiles.size % 2 == 0) {
                    pageMultiplier = PAGE_REPEAT_MULTIPLIER_EVEN
                }
                // A currentPage equal to the adapter count is one past the last fake position, so
                // it is moved back to the start value that setPromoTiles uses. Example: 3 tiles
                // give a count of 297, and at 297 it becomes 99 - 99 % 3 = 99, which wraps to tile
                // 0.
                if (controller.currentPage == controller.promoTiles.size * pageMultiplier) {
                    controller.currentPage = pageMultiplier - wrapIndex(pageMultiplier, controller.promoTiles.size)
                }
                controller.slidingPromoViewPager?.setCurrentItem(controller.currentPage, true)
                // The indicator gets the real tile index; for example, fake page 101 with 3 tiles
                // selects index 2.
                controller.pageIndicator?.selectPage(wrapIndex(controller.currentPage, controller.promoTiles.size))
                controller.currentPage++
            }
        }
    }

    /**
     * Keeps the indicator and currentPage in step with the pager, whether the page changed by
     * swipe or by auto-advance. It also moves the CELL_VISIBLE_STATE key between the newly
     * selected cell and the previous one.
     */
    private class CarouselPageListener internal constructor(carouselPromoController: CarouselPromoController) : ViewPager.OnPageChangeListener {
        private val controllerRef: WeakReference<CarouselPromoController> = WeakReference<CarouselPromoController>(carouselPromoController)
        /**
         * Real (wrapped) index of the last selected tile, starting at 0. It is checked against the
         * current tile count, not the count at the time it was stored.
         */
        private var lastPage: Int = 0

        override fun onPageSelected(fakePosition: Int) {
            val controller = this.controllerRef.get()
            if (controller != null) {
                val newPosition = wrapIndex(fakePosition, controller.promoTiles.size)
                controller.pageIndicator?.selectPage(newPosition)
                // Storing the fake position here lets the next auto-advance tick continue from
                // wherever a swipe left the pager.
                controller.currentPage = fakePosition
                // Both indices must be valid for the current list. With an empty list newPosition
                // is 0, so the block is skipped, and a lastPage left over from a longer list is
                // never used to index a shorter one.
                if (this.lastPage < controller.promoTiles.size && newPosition < controller.promoTiles.size) {
                    val oldPosition = this.lastPage
                    this.lastPage = newPosition
                    // Cells are looked up by the tag built from the real index, so every repeated
                    // copy of a tile shares one tag. findViewWithTag returns the first match, or
                    // null if none is attached.
                    var cellGroup: ViewGroup? = controller.slidingPromoViewPager?.findViewWithTag(tagForPosition(newPosition))
                    val newTileInfo = controller.promoTiles[newPosition]
                    val newTileConfigurator = controller.getConfigurator(newTileInfo.type)
                    // The newly selected cell loses the CELL_VISIBLE_STATE key and is rebound.
                    // Afterwards, the cell that was left gets the key.
                    newTileConfigurator.removeConstraintKey(cellGroup, CELL_VISIBLE_STATE)
                    newTileConfigurator.bindPromoTile(cellGroup, newTileInfo)
                    cellGroup = controller.slidingPromoViewPager?.findViewWithTag(tagForPosition(oldPosition))
                    controller.getConfigurator(controller.promoTiles[oldPosition].type).addConstraintKey(cellGroup, CELL_VISIBLE_STATE)
                    trackScreenVisibility(controller)
                }
            }
        }

        private fun trackScreenVisibility(controller: CarouselPromoController) {
            val appScreen = controller.appScreen
            // Requires both a screen and a bound row frame, and checks the frame with a threshold
            // of 100.
            if (appScreen != null && controller.userEventFrame?.let { ViewVisibilityChecker(appScreen, 100).isViewVisible(it) } == true) {
                // Impressions are not logged for any screen.
                if (appScreen is BaseTabScreen) {
                    val nb = appScreen
                    val tabName = nb.tabName
                    if (tabName == "nearby") {
                    } else if (tabName == "online") {
                    }
                } else if (appScreen is StoreDetailsScreen) {
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Gives the pager the tile count times the repeat factor of fake positions. Each page is built
     * from the tile at that position modulo the count.
     */
    class CarouselPagerAdapter(carouselPromoController: CarouselPromoController) : PagerAdapter() {
        /**
         * Weak references to the renderer used for each real index. A later page for the same
         * index replaces the entry.
         */
        private val holdersByPosition = SparseArray<WeakReference<CarouselPromoRenderer>>()
        private val controllerRef: WeakReference<CarouselPromoController> = WeakReference<CarouselPromoController>(carouselPromoController)

        override fun getCount(): Int {
            val controller = controllerRef.get()
            if (controller == null || controller.promoTiles.isEmpty()) return 0
            // Example: 4 tiles give 4 * 100 = 400 pages and 3 tiles give 3 * 99 = 297. An empty
            // list or a collected controller gives 0, so the pager shows nothing.
            return controller.promoTiles.size * if (controller.promoTiles.size % 2 == 0) PAGE_REPEAT_MULTIPLIER_EVEN else PAGE_REPEAT_MULTIPLIER_ODD
        }

        override fun instantiateItem(view: ViewGroup, fakePosition: Int): Any {
            val controller = this.controllerRef.get()
                ?: return super.instantiateItem(view, fakePosition)
            val newPosition = wrapIndex(fakePosition, controller.promoTiles.size)
            // Only reachable with an empty tile list, where wrapIndex returns 0 and 0 is not below
            // a size of 0.
            if (newPosition >= controller.promoTiles.size) {
                return super.instantiateItem(view, newPosition)
            }
            var cellView: ViewGroup? = null
            val newTileInfo = controller.promoTiles[newPosition]
            val newTileConfigurator = controller.getConfigurator(newTileInfo.type)
            cellView = newTileConfigurator.createPromoCell(view, newPosition, newTileInfo)
            // The second-to-last flag is true only for the tile the carousel currently points at.
            // For example, with 3 tiles and currentPage 99, only index 0 is logged as current.
            newTileConfigurator.logCarouselImpression(controller.userEventFrame, controller.layoutPosition, cellView, newPosition, newTileInfo, controller.isRowVisible, newPosition == wrapIndex(controller.currentPage, controller.promoTiles.size), true)
            this.holdersByPosition.put(newPosition, WeakReference<CarouselPromoRenderer>(newTileConfigurator))
            // With more than one tile, the following tile is also bound, wrapping at the end. With
            // 3 tiles, building index 2 prepares index 0, and the renderer is passed null instead
            // of a cell.
            if (controller.promoTiles.size > 1) {
                val nextViewIndex = wrapIndex(newPosition + 1, controller.promoTiles.size)
                val nextTileInfo = controller.promoTiles[nextViewIndex]
                controller.getConfigurator(nextTileInfo.type).bindCarouselPromo(controller, null, nextViewIndex, nextTileInfo)
            }
            // The scroll tracker is told about the row's view holder on every page creation,
            // before the new cell is bound.
            controller.imageController?.onViewPrepareRecycle(controller.viewHolder)
            newTileConfigurator.bindPromoTile(cellView, newTileInfo)
            if (cellView != null) {
                // The listener captures the real index but rereads the controller and its list at
                // click time. A collected controller or an emptied list makes the tap do nothing.
                cellView.setOnClickListener {
                    val controller1 = controllerRef.get()
                    if (controller1 != null && controller1.promoTiles.isNotEmpty()) {
                        val tileInfo = controller1.promoTiles[newPosition]
                        controller1.getConfigurator(tileInfo.type).dispatchClick(controller1.navStrategy, tileInfo)
                        trackTileTap(controller1)
                    }
                }
                // The cell itself is the page key, which isViewFromObject and destroyItem rely on.
                return cellView
            } else {
                return super.instantiateItem(view, newPosition)
            }
        }

        /**
         * Logs one tap event naming the screen: the nearby tab, the online tab or store details.
         * Any other tab name, a null tab name or another screen type logs nothing.
         */
        private fun trackTileTap(controller: CarouselPromoController) {
            val appScreen = controller.appScreen
            if (appScreen != null) {
                if (appScreen is BaseTabScreen) {
                    val nb = appScreen
                    val tabName = nb.tabName
                    if (tabName != null) {
                        if (tabName == "nearby") {
                            val nearbyTabParams = hashMapOf<String, String>("Screen" to "Nearby Tab")
                            AnalyticsTracker.logTapEvent("Promo Unit Tapped", nearbyTabParams)
                        } else if (tabName == "online") {
                            val onlineTabParams = hashMapOf<String, String>("Screen" to "Online Tab")
                            AnalyticsTracker.logTapEvent("Promo Unit Tapped", onlineTabParams)
                        }
                    }
                } else if (appScreen is StoreDetailsScreen) {
                    val storeDetailParams = hashMapOf<String, String>("Screen" to "Store Details")
                    AnalyticsTracker.logTapEvent("Promo Unit Tapped", storeDetailParams)
                }
            }
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only the view is removed from the container; the renderer reference stored for that
            // index stays.
            val viewToRemove = `object` as View
            container.removeView(viewToRemove)
        }
    }

    /**
     * Every renderer in this set gets onReset when tiles are replaced or added.
     * createConfigurators puts four renderers in it, and the receipt renderer is not among them.
     */
    @JvmField
    var promoConfigurators: MutableSet<CarouselPromoRenderer> = HashSet()

    private var slidingPromoViewPager: SKViewPager? = null

    /**
     * One listener instance for the controller's whole life, so bind can detach and reattach the
     * same object.
     */
    private val pageChangeListener: CarouselPageListener = CarouselPageListener(this)

    private lateinit var slidingPromoViewPagerAdapter: CarouselPagerAdapter

    private lateinit var slidingPromoViewPagerRunnable: CarouselAutoAdvanceTask

    /**
     * restartAutoAdvance replaces this on each restart, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private lateinit var slidingPromoTimer: Timer

    /**
     * Created in initComponents with the no-argument constructor, which ties it to the
     * constructing thread's Looper. Timer ticks are posted here so pager changes run on that
     * thread.
     */
    private var handler: Handler? = null

    /**
     * A private copy of the caller's list. Real indices into it are what tags, the indicator and
     * click handlers use.
     */
    private var promoTiles: ArrayList<TileInfoV2> = ArrayList<TileInfoV2>()

    private var pageIndicator: PageIndicator? = null

    private var pageIndicatorLayout: RelativeLayout? = null

    private var viewHolder: TileViewHolder? = null

    private var userEventFrame: UserEventFrameLayout? = null

    private var navStrategy: DeepLinkRouter? = null

    /**
     * Fake pager position for the next auto-advance. setPromoTiles replaces this start value with
     * the largest multiple of the tile count that is not above the repeat factor.
     */
    private var currentPage: Int = PAGE_REPEAT_MULTIPLIER_EVEN

    private lateinit var simplePromoConfigurator: CarouselPromoCell

    private lateinit var mikaReceiverPromoConfigurator: PromoTileConfigurator

    private lateinit var receiptKickPromoConfigurator: ReceiptPromoCell

    private lateinit var offlineEducationV3PromoConfigurator: OfflineEducationPromoCell

    private lateinit var videoPromoConfigurator: VideoCarouselPromoRenderer

    @JvmField
    var isVisible: Boolean = false

    private var isRowVisible: Boolean = false

    private var layoutPosition: Int = 0

    private val context: Context

    private val imageController: ScrollTracker?

    private val eventLogger: ScreenLogger

    /**
     * One instance shared by the simple, receipt and video renderers.
     */
    private val accountInfo: AgeVerificationController = AgeVerificationController(profileInfo, appPrefs, notificationCenter, alertViewFactory, appScreen)

    private val appScreen: AppScreen?

    init {
        this.imageController = recyclerViewImageController
        this.context = context
        this.eventLogger = eventLogger
        this.appScreen = appScreen
        // Runs after context and eventLogger are assigned, which createConfigurators needs.
        // accountInfo and promoConfigurators are already set, because their initializers are
        // declared above this block.
        initComponents(dispatcher)
        createConfigurators()
    }

    /**
     * Replaces the tiles and puts currentPage on a fake position that wraps to tile 0. For
     * example, 5 tiles give 99 - 99 % 5 = 95, 4 tiles give 100 - 0 = 100, and an empty list gives
     * 100 because wrapIndex returns 0. If a pager is bound, the indicator is redrawn, the adapter
     * is set again so every page is rebuilt, and the timer restarts; otherwise this work waits for
     * bind.
     */
    fun setPromoTiles(promoTiles: List<TileInfoV2>?) {
        this.promoTiles = promoTiles?.let { ArrayList(it) } ?: ArrayList<TileInfoV2>()
        val pageMultiplier = if (this.promoTiles.size % 2 == 0) PAGE_REPEAT_MULTIPLIER_EVEN else PAGE_REPEAT_MULTIPLIER_ODD
        this.currentPage = pageMultiplier - wrapIndex(pageMultiplier, this.promoTiles.size)
        for (configurator in this.promoConfigurators) {
            configurator.onReset()
        }
        if (this.slidingPromoViewPager != null) {
            updateIndicator()
            this.slidingPromoViewPager?.setAdapter(this.slidingPromoViewPagerAdapter)
            restartAutoAdvance()
        }
    }

    /**
     * Shows the indicator only when there are at least two tiles, with one dot per real tile. For
     * example, 3 tiles give a count of 297, divided by 99 for 3 pages, starting on page 0. It
     * reads the adapter count, so the tile list must already be set.
     */
    protected fun updateIndicator() {
        if (this.promoTiles.size > 1) {
            this.pageIndicatorLayout?.setVisibility(View.VISIBLE)
            var pageMultiplier = PAGE_REPEAT_MULTIPLIER_ODD
            if (this.promoTiles.size % 2 == 0) {
                pageMultiplier = PAGE_REPEAT_MULTIPLIER_EVEN
            }
            val numOfPages = this.slidingPromoViewPagerAdapter.count / pageMultiplier
            this.pageIndicator?.show(this.pageIndicatorLayout, numOfPages, 0)
        } else {
            this.pageIndicatorLayout?.setVisibility(View.GONE)
        }
    }

    /**
     * Sizes the row frame and the pager from the 320 by 160 promo dimensions. The adapter is set
     * before jumping to currentPage, since ViewPager ignores setCurrentItem while it has no pages.
     * The jump is not animated, and the timer then restarts.
     */
    protected fun bindPager(slidingPromoViewPager: ViewPager?) {
        FrameConfigurator.scaleToScreenWidth(this.userEventFrame, PROMO_WIDTH, PROMO_HEIGHT)
        FrameConfigurator.scaleToScreenWidth(slidingPromoViewPager, PROMO_WIDTH, PROMO_HEIGHT)
        slidingPromoViewPager?.setVisibility(View.VISIBLE)
        updateIndicator()
        slidingPromoViewPager?.setAdapter(this.slidingPromoViewPagerAdapter)
        slidingPromoViewPager?.setCurrentItem(this.currentPage)
        restartAutoAdvance()
    }

    /**
     * Cancels any running schedule and starts a new one, with flags given in seconds. For example,
     * an initial interval of 5 and an interval of 3 give a first tick after 5000 ms, then one
     * every 3000 ms. Ticks run on the Timer's background thread and only post the step to the
     * handler.
     */
    fun restartAutoAdvance() {
        this.slidingPromoTimer.cancel()
        this.slidingPromoTimer = Timer()
        this.slidingPromoTimer.schedule(object : TimerTask() {
            override fun run() {
                this@CarouselPromoController.handler?.post(this@CarouselPromoController.slidingPromoViewPagerRunnable)
            }
        }, AppConfig.getClientFlags().promoCarouselAutoAdvanceInitialInterval.toLong() * 1000, AppConfig.getClientFlags().promoCarouselAutoAdvanceInterval.toLong() * 1000)
    }

    fun numTiles(): Int = this.promoTiles.size

    /**
     * Linear scan over the tiles; returns false for an empty list.
     */
    fun hasTileOfType(type: Int): Boolean {
        if (this.promoTiles.isEmpty()) {
            return false
        }
        for (tileInfo in this.promoTiles) {
            if (tileInfo.type == type) {
                return true
            }
        }
        return false
    }

    /**
     * Tile types 42, 110, 111, 113 and 1014 get their own renderer, with 110 and 111 sharing the
     * receipt renderer. Any other type uses the simple renderer. The method is open, so subclasses
     * can route types differently.
     */
    protected open fun getConfigurator(tileType: Int): CarouselPromoRenderer {
        return when (tileType) {
            42 -> mikaReceiverPromoConfigurator
            110 -> receiptKickPromoConfigurator
            111 -> receiptKickPromoConfigurator
            113 -> videoPromoConfigurator
            1014 -> offlineEducationV3PromoConfigurator
            else -> simplePromoConfigurator
        }
    }

    /**
     * Called once from init. It must run before anything uses the adapter, handler, timer or
     * auto-advance task.
     */
    private fun initComponents(dispatcher: DeepLinkRouter) {
        this.slidingPromoViewPagerAdapter = CarouselPagerAdapter(this)
        this.handler = Handler()
        this.slidingPromoTimer = Timer()
        this.slidingPromoViewPagerRunnable = CarouselAutoAdvanceTask(this)
        this.navStrategy = dispatcher
    }

    private fun createConfigurators() {
        this.simplePromoConfigurator = CarouselPromoCell(this.context, this.eventLogger, this.userEventCoordinator, this.accountInfo)
        this.mikaReceiverPromoConfigurator = PromoTileConfigurator(this.context, this.eventLogger, this.userEventCoordinator)
        this.receiptKickPromoConfigurator = ReceiptPromoCell(this.context, this.eventLogger, this.userEventCoordinator, this.accountInfo)
        this.offlineEducationV3PromoConfigurator = OfflineEducationPromoCell(this.context, this.eventLogger, this.userEventCoordinator, this.redeemedRewardsDatasource, this.scanDataSource)
        this.videoPromoConfigurator = VideoCarouselPromoRenderer(this.context, this.accountInfo, this.eventLogger, this.userEventCoordinator, this.videoController)
        this.promoConfigurators.add(this.simplePromoConfigurator)
        this.promoConfigurators.add(this.mikaReceiverPromoConfigurator)
        this.promoConfigurators.add(this.offlineEducationV3PromoConfigurator)
        this.promoConfigurators.add(this.videoPromoConfigurator)
    }

    /**
     * Inserts at the front, so every existing tile's real index and tag shifts by one. Re-setting
     * the adapter rebuilds pages with the new indices, while currentPage is left unchanged.
     */
    fun addPromoTile(promoTile: TileInfoV2) {
        this.promoTiles.add(0, promoTile)
        for (configurator in this.promoConfigurators) {
            configurator.onReset()
        }
        if (this.slidingPromoViewPager != null) {
            updateIndicator()
            this.slidingPromoViewPager?.setAdapter(this.slidingPromoViewPagerAdapter)
            restartAutoAdvance()
        }
    }

    fun onHidden() {
        this.isRowVisible = false
        notifyRowVisibility(false)
    }

    /**
     * Walks every real index and passes its renderer the matching cell, which may be null when
     * that page is not attached. Hiding adds ROW_VISIBLE_STATE and showing removes it. Does
     * nothing before a pager is bound.
     */
    private fun notifyRowVisibility(visible: Boolean) {
        this.slidingPromoViewPager?.let { slidingPromoViewPager ->
            for (i in 0 until this.promoTiles.size) {
                val cell = slidingPromoViewPager.findViewWithTag<ViewGroup>(tagForPosition(i))
                val configurator = getConfigurator(this.promoTiles[i].type)
                if (visible) {
                    configurator.removeConstraintKey(cell, ROW_VISIBLE_STATE)
                } else {
                    configurator.addConstraintKey(cell, ROW_VISIBLE_STATE)
                }
            }
        }
    }

    fun onShown() {
        this.isRowVisible = true
        notifyRowVisibility(true)
    }

    /**
     * Paging and the indicator read the tile list here, so tiles should be set first. The item
     * view must be a UserEventFrameLayout and the pager an SKViewPager, or the casts throw
     * ClassCastException. A new PageIndicator is created on each bind.
     */
    fun bind(viewHolder: TileViewHolder) {
        this.viewHolder = viewHolder
        this.layoutPosition = viewHolder.getLayoutPosition()
        this.userEventFrame = viewHolder.itemView as UserEventFrameLayout
        this.slidingPromoViewPager = viewHolder.findView(R.id.sliding_promo_view_pager) as SKViewPager
        this.slidingPromoViewPager?.setPagingEnabled(this.promoTiles.size > 1)
        // The same listener instance is removed before it is added, so rebinding the same pager
        // keeps a single listener.
        this.slidingPromoViewPager?.removeOnPageChangeListener(this.pageChangeListener)
        this.slidingPromoViewPager?.addOnPageChangeListener(this.pageChangeListener)
        this.pageIndicatorLayout = viewHolder.findView(R.id.sliding_promo_page_indicator) as RelativeLayout
        this.pageIndicator = PageIndicator(this.context)
        bindPager(this.slidingPromoViewPager)
    }

    /**
     * Cancelling the timer stops future ticks, and clearing the handler drops any step already
     * posted but not yet run. restartAutoAdvance resumes auto-advance.
     */
    fun stopAutoAdvance() {
        if (this::slidingPromoTimer.isInitialized) {
            this.slidingPromoTimer.cancel()
        }
        this.handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Returns the row height in pixels. With one tile, the screen width is scaled by 160/320 dp.
     * With several tiles, 20 dp is first taken from each side and 10 dp is added above and below.
     * Example at 3 px per dp on a 1080 px screen: one tile gives 1080 / 960 * 480 = 540, and
     * several give (1080 - 120) / 960 * 480 + 2 * 30 = 540.
     */
    fun computeCarouselHeight(): Float {
        var sidePadding = 0
        var pageGap = 0
        if (this.promoTiles.size > 1) {
            sidePadding = SIDE_PADDING_DP
            pageGap = 1
        }
        val screenWidth = FrameConfigurator.getScreenWidth(this.context).toFloat()
        val tileScale = (screenWidth - FrameConfigurator.dipsToPixels(2 * sidePadding, this.context)) / FrameConfigurator.dipsToPixels(PROMO_WIDTH, this.context)
        val scaledTileHeight = tileScale * FrameConfigurator.dipsToPixels(PROMO_HEIGHT, this.context)
        return if (pageGap != 0) scaledTileHeight + 2 * FrameConfigurator.dipsToPixels(SIDE_PADDING_DP / 2, this.context) else scaledTileHeight
    }

    companion object {
        const val CELL_VISIBLE_STATE: String = "CAROUSEL_CELL_VISIBLE"
        private const val PAGE_GAP_DP: Int = 10
        private const val PAGE_HEIGHT: Int = 160
        /**
         * Chosen by tile-count parity wherever the fake range is used: the adapter count, the
         * auto-advance wrap, the start position and the indicator.
         */
        private const val PAGE_REPEAT_MULTIPLIER_EVEN: Int = 100
        private const val PAGE_REPEAT_MULTIPLIER_ODD: Int = 99
        private const val PAGE_WIDTH: Int = 320
        const val PROMO_HEIGHT: Int = 160
        const val PROMO_WIDTH: Int = 320
        const val ROW_VISIBLE_STATE: String = "CAROUSEL_ROW_VISIBLE"
        const val SIDE_PADDING_DP: Int = 20
        private const val TILE_TAG: String = "CAROUSEL_PROMO_TILE_TAG"

        /**
         * Maps a fake position to a real index, returning 0 when there are no tiles so the modulo
         * never divides by zero. Positions are expected to be non-negative, since Kotlin's % keeps
         * the sign of the left operand.
         */
        private fun wrapIndex(position: Int, numOfTiles: Int): Int {
            return if (numOfTiles > 0) position % numOfTiles else 0
        }

        @JvmStatic
        fun tagForPosition(number: Int): String {
            return number.toString() + TILE_TAG
        }
    }
}
