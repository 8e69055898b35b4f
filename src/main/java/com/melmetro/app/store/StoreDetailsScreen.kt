/*
 * Shows one store's details, online or physical, as a two-column staggered list fed by
 * StoreDetailsAdapter, and drives the first-time lesson, tooltips, countdown bonus bar and
 * scan-limit bar around it. init must run first: it copies shared services out of ScreenGlobals,
 * reads the screen params, registers for notifications and sets needsRefresh. onScreenDidShow then
 * calls reloadStoreDetails, which asks the kicks manager for widget data and starts
 * fetchStoreDetails through StoreDetailsManager. Results come back as notifications and go through
 * handleResponse. handleResponse may hold the response in pendingResponse until the widget data is
 * ready, render it, or fall back to a response built from locally stored scans. Tooltip overlays
 * are inflated into the root view and faded in on a timed schedule, and their clicks and final
 * animation end come back through weakly held listener classes.
 */
package com.melmetro.app.store

import android.animation.ObjectAnimator
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import analytics.EventData
import app.databinding.StoreDetailsScreenBinding
import com.melmetro.app.R
import com.melmetro.app.account.UserAccount
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.EventLogger
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.controllers.ScreenBrightnessHelper
import com.melmetro.app.database.chainInfo.ChainInfo2
import com.melmetro.app.database.chainInfo.ChainInfoManager
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageResponse
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageStatus
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsRequest
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsResponse
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.ftue.FtueStateManager
import com.melmetro.app.ftue.FtueStoreLessonOverlay
import com.melmetro.app.products.ScansForLocationScreenV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.store.storefrontvideo.OwnTheTripVideoTileComposeViewHolderConfigurator
import com.melmetro.app.store.viewmodels.StoreDetailsScreenViewModels
import com.melmetro.app.tileViewConfigurators.NoContentTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoreDetailsKicksTileConfigurator
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.util.analytics.extensions.tileChainProperties
import com.melmetro.app.util.dpToPx
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.app.widget.RoundImageView
import com.melmetro.sdk.presence.LocationUpdateListener
import com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroDialog
import com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroductionState
import com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroductionViewModel
import com.melmetro.app.flags.SKFlags
import pelmedor.PelmedorEventLogger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import network.ApiResponse2
import app.overlay.OverlayListener
import app.overlay6.AbstractOverlay
import app.overlay6.OverlaysManager
import app.sdk.SdkHolder
import app.overlay9.ServiceLocator
import app.feed.decoration.AutoplayTarget
import app.feed.decoration.TileViewHolder
import app.analytics.AnalyticsTracker
import app.dialog.ShareTooltip
import app.dialog.WidgetDataManager
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * Hilt-injected screen that observes notifications, serves as the feed adapter's fetch listener
 * and module, and receives overlay callbacks; several of those interface methods are deliberately
 * empty.
 */
@AndroidEntryPoint
class StoreDetailsScreen : HiltScreenBase(),
    INotificationObserver,
    DataFeedRecyclerViewAdapter.FetchListener,
    AutoplayTarget,
    OverlayListener {
    /**
     * Assigned only in init; reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appPrefs: AppPreferences
    private var screenActionDispatcher: EventLogger? = null
    private var notificationCenter: NotificationCenter? = null
    private var dialogManager: DialogsManager? = null
    private var userStateManager: UserAccount? = null
    private var kicksManager: WidgetDataManager? = null
    /**
     * Like appPrefs, set in init and needed by instantiateViews during createScreen, so init must
     * precede view creation.
     */
    private lateinit var ftueStateManager: FtueStateManager
    private var unlockReceiptManager: UnlockReceiptManager? = null

    /**
     * Set by init and by several notifications; onScreenDidShow reloads the whole list while it is
     * true, and handleResponse clears it after a successful render. While true, updateIntroButton
     * also keeps the intro button hidden.
     */
    private var needsRefresh = false
    /**
     * Set when a barcode scan is enqueued while the screen is hidden, so onScreenDidShow only
     * refreshes scan coins instead of reloading; any response clears it.
     */
    private var offlineScanPending = false
    /**
     * Comes from params; when it is null for a physical store the details are fetched by current
     * location and the id is taken from the response.
     */
    private var locationId: String? = null
    private var chainId: String? = null
    /**
     * Longitude and latitude are filled only in requestWidgetData when no location id is known;
     * hasWalkinOffers then prefers them, and handleResponse copies them into the response's client
     * data.
     */
    private var longitude: Double? = null
    private var latitude: Double? = null
    private var locationName: String? = null
    /**
     * Tri-state: stays null unless the from_walkin param is exactly "true" or "false";
     * TypeUtils.isTrue treats null as not from a walk-in.
     */
    private var fromWalkin: Boolean? = null
    /**
     * Set by applyWalkinState; once true, no store or online tooltip is shown and failed responses
     * show no error dialog.
     */
    private var walkinCompleted = false

    /** If true, the merchant is online.  */
    private var isOnlineStore = false
    /**
     * Raw string from params; reloadStoreDetails parses it with Integer.valueOf when the screen
     * was opened from a walk-in.
     */
    private var kicksEarnedCount: String? = null
    private var kicksAmount: String? = null
    private var buttonMerchantId: String? = null
    /**
     * Set by the ScanBCSucceeded notification and read by handleResponse to pulse the receipt
     * glow; it is cleared only when receipt unlock is not available.
     */
    private var scanBarcodeSucceeded = false

    /**
     * The four counts below feed the lesson checks; kick amounts come from every physical-store
     * response, user counts only while the first-time flow is active.
     */
    private var scanKicksAvailable = 0
    private var walkinKicksAvailable = 0
    private var userScanCount = 0
    private var userWalkinCount = 0
    private var chainName: String? = null

    /** True while the tooltip animations are still running.  */
    private var tooltipShowing = false
    /**
     * Once a first-tile video award matches, scroll-state changes stop moving the scan summary.
     */
    private var ownTheTripVideoAwarded = false
    /**
     * Built in setupRecyclerView and handed to the adapter; onDestroy stops its auto-advance.
     */
    private var storeDetailsController: CarouselPromoController? = null
    private var pendingRequest: GetStoreDetailsRequest? = null
    /**
     * A successful response held back until widget data is ready; the module request notifications
     * replay it, and it is cleared after rendering.
     */
    private var pendingResponse: ApiResponse2? = null

    private lateinit var screenBinding: StoreDetailsScreenBinding
    private lateinit var mainView: ViewGroup
    private var loadingView: View? = null
    private lateinit var recyclerView: SKRecyclerView
    private var bbyLimitView: ConstraintLayout? = null
    private lateinit var storeDetailsAdapter: StoreDetailsAdapter
    private var storeImageView: RoundImageView? = null
    /**
     * At most one receipt tooltip exists; showReceiptTooltip hides the previous one, and the
     * tooltip's dismiss callback clears this field.
     */
    private var activeTooltip: ShareTooltip? = null
    private var scanSummaryView: TextView? = null

    /** The tooltip that is shown to new users.  */
    private var tooltipView: View? = null
    /**
     * Shown only while the first-time flow is active; its click handler is attached once in
     * instantiateViews.
     */
    private var introButton: ConstraintLayout? = null
    /**
     * Tooltip text from the latest response; a null value stops the receipt tooltip from being
     * shown.
     */
    private var receiptsTooltip: String? = null
    /**
     * Holds the StoreDetailsManager object itself, not a new instance, so every fetch goes through
     * the same shared manager.
     */
    private var storeDetailsPresenterCache: StoreDetailsManager? = null
    private var quantityAwardingIntroDialog: QuantityAwardingIntroDialog? = null

    /**
     * Fragment-scoped; drives the countdown footer through data binding and reports expiry through
     * its expired LiveData.
     */
    private val countdownBonusViewModel: CountdownBonusViewModel by viewModels()

    /**
     * Callback for one-shot location requests: a fix calls fetchStoreDetails again, which can now
     * read the SDK's current location; no fix reports the failure and hides the spinner.
     */
    private val locationListener = LocationUpdateListener { location ->
        if (location != null) {
            fetchStoreDetails()
        } else {
            onLocationUnavailable()
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * Keeps the first fully visible list position across hide and show so handleResponse can
     * scroll back to it.
     */
    private val storeDetailsScreenViewModels: StoreDetailsScreenViewModels by viewModels()

    /**
     * Activity-scoped so the quantity-awarding dialog and this screen share one introduction
     * state.
     */
    private val quantityAwardingViewModel: QuantityAwardingIntroductionViewModel by activityViewModels()

    /**
     * True only when the store offers scan kicks, the scan intro is unseen and the user has no
     * scans; for example 50 scan kicks, seen=false and 0 scans gives true, while one earlier scan
     * gives false.
     */
    fun shouldShowScanIntro(): Boolean {
        if (scanKicksAvailable > 0) {
            if (!ftueStateManager.hasSeenScanIntro() && userScanCount == 0) {
                return true
            }
        }
        return false
    }

    /**
     * Same test as shouldShowScanIntro without the seen check, so it decides whether a lesson can
     * be replayed.
     */
    fun isScanLessonAvailable(): Boolean {
        return scanKicksAvailable > 0 && userScanCount == 0
    }

    /**
     * Walk-in counterpart of shouldShowScanIntro: kicks offered, intro unseen and no walk-ins yet.
     */
    fun shouldShowWalkinIntro(): Boolean {
        if (walkinKicksAvailable > 0) {
            if (!ftueStateManager.hasSeenWalkinIntro() && userWalkinCount == 0) {
                return true
            }
        }
        return false
    }

    /**
     * Walk-in replay test; ignores whether the walk-in intro was already seen.
     */
    fun isWalkinLessonAvailable(): Boolean {
        return walkinKicksAvailable > 0 && userWalkinCount == 0
    }

    /**
     * Shows or hides the countdown bonus bar and returns whether it should be shown.
     */
    fun updateCountdownBonusVisibility(): Boolean {
        val bonusStore = CountdownBonusStore
        val countdownView = screenBinding.bonusCountdownFooterView?.root
        val isShowing = countdownView != null && countdownView.visibility == View.VISIBLE
        // The bar is never shown during the first-time flow, but the method still reports
        // shouldShow, so refreshCountdownBonus then skips the scan-limit bar.
        val canShow = !ftueStateManager.isFtueActive()
        var shouldShow = true
        // Because && binds tighter than ||, this hides the bar when availability is not true, or
        // when neither a walk-in bonus nor a scan bonus applies; availability true, walkin 0 and
        // scan 20 with an active scan bonus keeps it shown.
        if (!TypeUtils.isTrue(countdownBonusViewModel.availability.value) ||
                (walkinKicksAvailable <= 0 || !bonusStore.isWalkinBonusActive()) &&
                (scanKicksAvailable <= 0 || !bonusStore.isScanBonusActive())
        ) {
            shouldShow = false
        }
        // Acts only when the wanted state differs from the footer's current visibility, so
        // repeated calls don't restart the view model or reset padding.
        if (shouldShow != isShowing) {
            if (shouldShow) {
                if (canShow) {
                    countdownBonusViewModel.start()
                    countdownView?.visibility = View.VISIBLE
                    // The countdown footer and the scan-limit bar share the bottom; showing one
                    // hides the other.
                    bbyLimitView?.visibility = View.GONE
                    // Pads the list by the footer height so the last tiles can scroll above it;
                    // hideCountdownBonus resets the padding to 0.
                    setListBottomPadding(resources.getDimensionPixelSize(R.dimen.countdown_timer_container_height))
                }
            } else {
                hideCountdownBonus()
                updateBbyScanLimit()
            }
        }
        return shouldShow
    }

    /**
     * Keeps the dialog so the StateEnqueuedToAnimate state can dismiss it; does nothing when the
     * screen has no activity.
     */
    private fun showQuantityAwardingIntroDialog() {
        val activity = activity
        if (activity != null) {
            val dialog = QuantityAwardingIntroDialog()
            quantityAwardingIntroDialog = dialog
            dialog.show(activity.supportFragmentManager, "QuantityAwardingIntroDialog")
        }
    }

    /**
     * Anchors the retailer receipt tooltip to the receipt view of the visible kicks tile.
     */
    fun showReceiptTooltip() {
        // Replaces any tooltip still on screen so two never stack.
        activeTooltip?.hide()
        activeTooltip = null
        val container = screenBinding.contentContainer
        val listView = screenBinding.storeDetailsListView
        // The tooltip goes into the container just after the list view so it draws above the list;
        // with no container the index stays 0.
        var insertIndex = 0
        if (container != null) {
            insertIndex = container.indexOfChild(listView) + 1
        }
        // Adapter position of the first attached child, used below to turn an adapter position
        // into a child index.
        val firstChildPosition = recyclerView.findFirstVisibleItemPosition()
        val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager?
        var first: Int
        val last: Int
        if (layoutManager != null) {
            // Only the first span's result ([0]) is used, so the scan follows that column's range.
            first = layoutManager.findFirstCompletelyVisibleItemPositions(null)[0]
            last = layoutManager.findLastCompletelyVisibleItemPositions(null)[0]
        } else {
            last = 0
            first = 0
        }
        val list = recyclerView
        val adapter = list.adapter
        // Walks from the first to the last fully visible position and anchors to the first kicks
        // tile (view type -35) whose receipt view is on screen; first=2, last=5,
        // firstChildPosition=1 and a kicks tile at 3 gives child index 2.
        if (adapter != null && first >= 0 && last < adapter.itemCount && first <= last) {
            while (true) {
                if (-35 == adapter.getItemViewType(first)) {
                    val child = list.getChildAt(first - firstChildPosition) as ViewGroup
                    val receiptView = child.findViewById<View>(R.id.kicks_summary_receipt_view)
                    if (receiptView != null && receiptView.isShown) {
                        // The anonymous subclass clears activeTooltip when the tooltip closes
                        // itself.
                        val tooltip = object : ShareTooltip(container, receiptView, insertIndex) {
                            override fun onDismissed(shareTooltip: ShareTooltip) {
                                activeTooltip = null
                            }
                        }
                        activeTooltip = tooltip
                        tooltip.setTooltipText(receiptsTooltip)
                        tooltip.setTooltipTextSize(13.0f)
                        tooltip.setShowTopArrow(true)
                        tooltip.setMargins(15, 10, 15, 0)
                        tooltip.show()
                        return
                    }
                }
                // No kicks tile with a visible receipt view in range, so nothing is shown.
                if (first == last) {
                    return
                }
                first++
            }
        }
    }

    /**
     * The icon fades in over 200 ms starting at delay, the text fades over 200 ms starting at
     * delay+200, and the glow pulse starts at delay; delay 3100 fades the icon from 3100 to 3300
     * and the text from 3300 to 3500.
     */
    fun animateTooltipItem(iconId: Int, textId: Int, glowId: Int, delay: Int) {
        val animation: Animation = AlphaAnimation(MIN_ALPHA, MAX_ALPHA)
        animation.duration = 200L
        animation.startOffset = delay.toLong()
        val icon = tooltipView?.findViewById<View>(iconId)
        icon?.visibility = View.VISIBLE
        icon?.startAnimation(animation)
        animateView(textId, 200, delay + 200)
        StoreDetailsKicksTileConfigurator.startGlowPulse(
                tooltipView?.findViewById<View>(glowId), delay, 1.0, null
        )
    }

    /**
     * Waits 100 ms on a one-shot Timer, then posts to a Handler bound to the calling thread's
     * looper so the overlay is enqueued on that thread; the timer cancels itself after firing.
     */
    fun scheduleStoreLesson() {
        val timer = Timer()
        val handler = Handler()
        timer.schedule(
                object : TimerTask() {
                    override fun run() {
                        handler.post {
                            showStoreLessonOverlay(
                                    chainName, scanKicksAvailable, walkinKicksAvailable, userScanCount,
                                    userWalkinCount
                            )
                        }
                        timer.cancel()
                    }
                },
                100L
        )
    }

    /**
     * Timeline: card 500-800 ms, message 1000-1500, outlines 1200-1700, the three rows at 3100,
     * 4100 and 5100, then close and see-more at 6100-6600; see-more is marked last so its end
     * clears tooltipShowing.
     */
    fun animateOnlineTooltip() {
        animateView(R.id.store_details_tooltip_view, 300, 500)
        animateView(R.id.tooltip_message_area, 500, 1000)
        animateView(R.id.tooltip_store_click_outline, 500, 1200)
        animateView(R.id.tooltip_offer_click_outline, 500, 1200)
        animateView(R.id.tooltip_purchase_outline, 500, 1200)
        animateTooltipItem(
                R.id.tooltip_store_click_icon,
                R.id.tooltip_store_click_text,
                R.id.tooltip_store_click_glow,
                3100
        )
        animateTooltipItem(
                R.id.tooltip_offer_click_icon,
                R.id.tooltip_offer_click_text,
                R.id.tooltip_offer_click_glow,
                4100
        )
        animateTooltipItem(
                R.id.tooltip_purchase_icon,
                R.id.tooltip_purchase_text,
                R.id.tooltip_purchase_glow,
                5100
        )
        animateView(R.id.tooltip_close_button, 500, 6100)
        animateView(R.id.tooltip_see_more_text, 500, 6100, true)
    }

    /**
     * Parameters are passed in rather than read from fields, but every shown caller passes the
     * current fields.
     */
    fun showStoreLessonOverlay(
            chainName: String?,
            scanKicksAvailable: Int,
            walkinKicksAvailable: Int,
            userScanCount: Int,
            userWalkinCount: Int
    ) {
        if (!ftueStateManager.isFtueActive()) {
            return
        }

        // Stays null when there is no activity or top screen, which counts as not on top.
        var isTop: Boolean? = null
        val activity = baseActivity
        if (activity != null) {
            val currentScreen = activity.topScreen
            if (currentScreen != null) {
                isTop = currentScreen === this
            }
        }

        // Enqueues the lesson overlay only when this screen is the activity's top screen,
        // registering itself so onOverlayDismissed runs afterwards.
        if (baseActivity != null && isTop != null && isTop) {
            val overlaySpec = OverlaySpec()
            // The overlay type is the name the ServiceLocator uses for FtueStoreLessonOverlay, so
            // OverlaysManager can build that overlay from the spec.
            overlaySpec.overlayType = ServiceLocator.getInstance().getNameForClass(FtueStoreLessonOverlay::class.java)
            overlaySpec.chainName = chainName
            overlaySpec.scanKickAmount = scanKicksAvailable
            overlaySpec.walkinKickAmount = walkinKicksAvailable
            overlaySpec.userScanCount = userScanCount
            overlaySpec.userWalkinCount = userWalkinCount

            OverlaysManager.getInstance().enqueueWithListener(overlaySpec, this)

            logArrowAnimationStarted()
        }
    }

    /**
     * Hides the store image, then after POP_IN_DELAY_MS (300 ms) plays pop_in and makes the image
     * visible when the animation ends; without a context it just shows the image.
     */
    fun animateStoreImagePopIn() {
        if (this.context != null) {
            storeImageView?.visibility = View.INVISIBLE
            val popIn = AnimationUtils.loadAnimation(this.context, R.anim.pop_in)
            popIn.setAnimationListener(
                    object : Animation.AnimationListener {
                        override fun onAnimationEnd(animation: Animation) {
                            storeImageView?.visibility = View.VISIBLE
                            storeImageView?.clearAnimation()
                        }

                        override fun onAnimationRepeat(animation: Animation) {
                        }

                        override fun onAnimationStart(animation: Animation) {
                        }
                    }
            )

            val handler = Handler()
            handler.postDelayed(
                    {
                        storeImageView?.clearAnimation()
                        storeImageView?.startAnimation(popIn)
                    },
                    POP_IN_DELAY_MS.toLong()
            )
        } else {
            storeImageView?.visibility = View.VISIBLE
        }
    }

    /**
     * Either reveals the intro button (the user then starts the lesson) or goes straight to the
     * lesson overlay.
     */
    fun showFtueIntro() {
        if (ftueStateManager.shouldShowIntroButton()) {
            introButton?.visibility = View.VISIBLE
            animateStoreImagePopIn()
        } else {
            showStoreLessonOverlay(chainName, scanKicksAvailable, walkinKicksAvailable, userScanCount, userWalkinCount)
        }
    }

    /**
     * Moves the scan summary up or down depending on where the video tile is.
     */
    fun updateScanSummaryPosition(videoView: View?) {
        // Skips work while the fragment is detached or being removed, since resources would not be
        // usable then.
        if (!isDetached && !isRemoving) {
            // Converts VIDEO_TRANSLATION (40 dp) to pixels; at density 2.0 that is 80 px, and the
            // summary is lifted by that amount.
            val cornerPadding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    VIDEO_TRANSLATION.toFloat(), resources.displayMetrics
            )

            val videoBelowBars = isViewBelowBars(videoView)
            val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager?
            val firstVisibleViewIndex = if (layoutManager != null) layoutManager.findFirstVisibleItemPositions(null)[0] else 0

            val summaryView = scanSummaryView
            if (summaryView != null) {
                // Once the first item has scrolled away, the summary is lifted, but only from its
                // rest position 0 so it isn't re-animated.
                if (firstVisibleViewIndex != 0) {
                    if (summaryView.translationY == 0f) {
                        ObjectAnimator.ofFloat(summaryView, "translationY", summaryView.translationY, -cornerPadding)
                            .start()
                    }
                } else {
                    // With the first item visible, the summary is lifted while the video sits
                    // below the bars and dropped back to 0 otherwise.
                    if (videoBelowBars && summaryView.translationY != -cornerPadding) {
                        ObjectAnimator.ofFloat(summaryView, "translationY", summaryView.translationY, -cornerPadding)
                            .start()
                        return
                    }
                    if (!videoBelowBars && summaryView.translationY != 0f) {
                        ObjectAnimator.ofFloat(summaryView, "translationY", summaryView.translationY, 0f).start()
                    }
                }
            }
        }
    }

    /**
     * Later steps depend on flags and country: toolTipDelay starts at 5100, becomes 6100 when the
     * receipt row is shown, and gains LONG_DELAY when the purchase row is shown; with both,
     * purchase fades at 6100 and close and see-more at 7100.
     */
    fun animateStoreTooltip() {
        animateView(R.id.store_details_tooltip_view, 300, 500)
        animateView(R.id.tooltip_message_area, 500, 1000)
        animateView(R.id.tooltip_walkin_outline, 500, 1200)
        animateView(R.id.tooltip_scan_outline, 500, 1200)

        if (!AppConfig.getFlags().hideStoreDetailsReceiptKicksSummary) {
            animateView(R.id.tooltip_receipt_outline, 500, 1200)
        }

        if (!AppConfig.getFlags().disableKicksForRetailerReceipts) {
            animateView(R.id.tooltip_purchase_outline, 500, 1200)
        }

        animateTooltipItem(R.id.tooltip_walkin_icon, R.id.tooltip_walkin_text, R.id.tooltip_walkin_glow, 3100)
        animateTooltipItem(R.id.tooltip_scan_icon, R.id.tooltip_scan_text, R.id.tooltip_scan_glow, 4100)
        val hideReceipts = AppConfig.getFlags().hideStoreDetailsReceiptKicksSummary
        var toolTipDelay = 5100
        if (!hideReceipts) {
            animateTooltipItem(R.id.tooltip_receipt_icon, R.id.tooltip_receipt_text, R.id.tooltip_receipt_glow, 5100)
            toolTipDelay = 6100
        }

        val country = userStateManager?.getCountry()
        // Country is compared against the code 1; a null country counts as not matching.
        val shouldSeePurchaseTooltip = country != null && country == 1

        if (shouldSeePurchaseTooltip) {
            animateTooltipItem(
                    R.id.tooltip_purchase_icon, R.id.tooltip_purchase_text, R.id.tooltip_purchase_glow, toolTipDelay
            )
            toolTipDelay += LONG_DELAY
        }

        animateView(R.id.tooltip_close_button, 500, toolTipDelay)
        animateView(R.id.tooltip_see_more_text, 500, toolTipDelay, true)
    }

    /**
     * Only hides the footer and removes its padding; the countdown view model is not stopped here.
     */
    private fun hideCountdownBonus() {
        val countdownView = screenBinding.bonusCountdownFooterView?.root
        countdownView?.visibility = View.GONE
        setListBottomPadding(0)
    }

    /**
     * No-op: this screen starts its own requests through fetchStoreDetails.
     */
    override fun onFetchRequested(adapter: DataFeedRecyclerViewAdapter, request: IAPIObject) {
    }

    /**
     * Cancels the online tooltip's pending and running fade-ins so a second tap skips ahead; the
     * views were already made VISIBLE by animateView, so they appear at once.
     */
    fun clearOnlineTooltipAnimations() {
        val ids = listOf(
                R.id.tooltip_store_click_icon,
                R.id.tooltip_store_click_glow,
                R.id.tooltip_store_click_text,
                R.id.tooltip_offer_click_icon,
                R.id.tooltip_offer_click_glow,
                R.id.tooltip_offer_click_text,
                R.id.tooltip_purchase_icon,
                R.id.tooltip_purchase_glow,
                R.id.tooltip_purchase_text,
                R.id.tooltip_purchase_outline,
                R.id.tooltip_close_button,
                R.id.tooltip_see_more_text
        )

        for (id in ids) {
            val view = tooltipView?.findViewById<View>(id)
            view?.clearAnimation()
        }
    }

    /**
     * Shows the remaining Best Buy barcode scans, or the limit reached state.
     */
    fun updateBbyScanLimit() {
        val limitBbyScans: Boolean = AppConfig.getFlags().limitBbyScans
        // Only the chain whose id equals BBY_CHAIN_ID gets the bar, and only when the
        // limitBbyScans flag is on.
        if (limitBbyScans && BBY_CHAIN_ID == chainId) {
            bbyLimitView?.visibility = View.VISIBLE
            // A remaining limit above 0 shows the normal state with the count; for a limit of 3
            // the amount reads "3" and the label uses the plural for 3.
            if (appPrefs.bestBuyScanLimit > 0) {
                val kicks = bbyLimitView?.findViewById<View>(R.id.kick_amount) as TextView
                kicks.text = appPrefs.bestBuyScanLimit.toString() + ""

                val limitView = bbyLimitView
                if (limitView != null) {
                    val textView = limitView.findViewById<View>(R.id.bby_last_section_text) as TextView
                    textView.text = getQuantityString(
                            R.plurals.bby_barcode_scan_limit_label,
                            appPrefs.bestBuyScanLimit, appPrefs.bestBuyScanLimit
                    )

                    limitView.findViewById<View>(R.id.normal_state).visibility = View.VISIBLE
                    limitView.findViewById<View>(R.id.limit_reached_state).visibility = View.INVISIBLE

                    val dateText = limitView.findViewById<View>(R.id.bby_scan_next_available_date_text) as TextView
                    dateText.text = AppConfig.getFlags().bbyScanCountdownRiderText
                }
            } else {
                // Zero or fewer scans left switches to the limit-reached state and its rider text.
                val limitView = bbyLimitView
                if (limitView != null) {
                    limitView.findViewById<View>(R.id.normal_state).visibility = View.INVISIBLE
                    limitView.findViewById<View>(R.id.limit_reached_state).visibility = View.VISIBLE

                    val dateText = limitView.findViewById<View>(R.id.bby_scan_next_available_date_text) as TextView
                    dateText.text = AppConfig.getFlags().bbyScanLimitReachedRiderText
                }
            }
        } else {
            bbyLimitView?.visibility = View.GONE
        }
    }

    override fun createScreen(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The binding's lifecycle owner is this screen so the countdown view model's LiveData
        // updates the layout.
        screenBinding = StoreDetailsScreenBinding.inflate(inflater, container, false)
        screenBinding.lifecycleOwner = this

        // Releases a buffering player and stops a playing one so video started elsewhere doesn't
        // carry over into this screen.
        if (screenGlobals.videoController.isBuffering()) {
            screenGlobals.videoController.releasePlayer()
        }
        if (screenGlobals.videoController.isPlayerPlaying()) {
            screenGlobals.videoController.stopPlayback()
        }
        // Order matters: views must be bound before setupRecyclerView uses recyclerView, and
        // applyWalkinState needs mainView.
        instantiateViews()
        setupRecyclerView()
        applyWalkinState()
        setAppScreenTitle(locationName)
        initIntroFlow()
        return mainView
    }

    /**
     * Physical-store counterpart of clearOnlineTooltipAnimations; includes the walk-in, scan and
     * receipt rows.
     */
    fun clearStoreTooltipAnimations() {
        val ids = listOf(
                R.id.tooltip_walkin_icon,
                R.id.tooltip_walkin_glow,
                R.id.tooltip_walkin_text,
                R.id.tooltip_scan_icon,
                R.id.tooltip_scan_glow,
                R.id.tooltip_scan_text,
                R.id.tooltip_purchase_icon,
                R.id.tooltip_purchase_glow,
                R.id.tooltip_purchase_text,
                R.id.tooltip_purchase_outline,
                R.id.tooltip_receipt_icon,
                R.id.tooltip_receipt_glow,
                R.id.tooltip_receipt_text,
                R.id.tooltip_close_button,
                R.id.tooltip_see_more_text
        )

        for (id in ids) {
            val view = tooltipView?.findViewById<View>(id)
            view?.clearAnimation()
        }
    }

    /**
     * Changes only the bottom padding and keeps the other three sides.
     */
    fun setListBottomPadding(bottomInset: Int) {
        val list = recyclerView
        list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, bottomInset)
    }

    /**
     * No-op; only the dismissal of an overlay matters to this screen.
     */
    override fun onOverlayShown(spec: OverlaySpec, overlay: AbstractOverlay) {
    }

    /** Builds a response from locally stored scans, used when offline.  */
    private fun buildOfflineResponse(): GetStoreDetailsResponse {
        val fakeResponse = GetStoreDetailsResponse()

        val tiles = ArrayList<TileInfoV2>()
        // The offline response holds a single tile of type 1014.
        val mapTile = TileInfoV2()
        mapTile.type = 1014
        tiles.add(mapTile)
        fakeResponse.promoTiles = tiles

        // Chain data comes from the local ChainInfoManager; its title fills in the screen title
        // only when no location name was passed.
        val chainInfo: ChainInfo2? = chainId?.let { ChainInfoManager.getChainInfo(it) }
        if (chainInfo != null) {
            fakeResponse.chainLogoImageUrl = chainInfo.logoImageUrl
            if (locationName == null) {
                locationName = chainInfo.chainTitle
                setAppScreenTitle(locationName)
            }
        }

        fakeResponse.locationName = locationName

        // Sums kicks for scans that are stored for this chain and not yet completed; a null
        // completion flag is not counted.
        var totalReceiptKicks = 0
        var totalScanKicks = 0
        for (scanInfo in screenGlobals.scanDataSource.getScanInfosForChain(chainId)) {
            if (scanInfo.receiptScanKicks != null) {
                val receiptScanCompleted = scanInfo.receiptScanCompleted
                if (receiptScanCompleted != null && !receiptScanCompleted) {
                    totalReceiptKicks += scanInfo.receiptScanKicks.toInt()
                }
            }

            if (scanInfo.barcodeScanKicks != null) {
                val barcodeScanCompleted = scanInfo.barcodeScanCompleted
                // Barcode kicks also skip products still pending; barcode scans worth 10 and 25,
                // with the 25 one pending, give a total of 10.
                if (barcodeScanCompleted != null && !barcodeScanCompleted &&
                        !screenGlobals.scanDataSource.isPending(scanInfo.productFamilyId)
                ) {
                    totalScanKicks += scanInfo.barcodeScanKicks.toInt()
                }
            }
        }

        fakeResponse.hasBnc = false
        fakeResponse.purchasesKicksAvailable = ""
        fakeResponse.isVisaOnly = false

        fakeResponse.hasReceiptKicks = false
        // Zero receipt kicks becomes null rather than "0".
        fakeResponse.receiptKicksAvailable = if (totalReceiptKicks == 0) null else totalReceiptKicks.toString()
        fakeResponse.userReachedReceiptScanLimit = false
        fakeResponse.receiptBubbleSkLink = null

        val hideReceipts: Boolean = AppConfig.getFlags().hideStoreDetailsReceiptKicksSummary
        // When the receipt summary is hidden, receipt kicks are folded into the scan total; 35
        // scan plus 15 receipt gives 50.
        if (hideReceipts) {
            totalScanKicks += totalReceiptKicks
        }

        fakeResponse.scanCoinsAvailable = totalScanKicks
        fakeResponse.totalScanCoins = totalScanKicks
        fakeResponse.scannedToday = false

        // Walk-in amounts are -1 and all walk-in and purchase links are cleared, so only scan data
        // is offered while offline.
        fakeResponse.walkinCoinsAvailable = -1
        fakeResponse.totalWalkinCoins = -1
        fakeResponse.walkedInToday = false
        fakeResponse.coinsGrantedToday = 0
        fakeResponse.bonusWalkinKicksAvailable = false
        fakeResponse.walkinBubbleSkLink = null
        fakeResponse.bncBubbleSkLink = null

        // The scan bubble links to ScansForLocationScreenV2 inside DetailsActivity with this
        // chain, location and name.
        val scanParams: MutableMap<String, String?> = HashMap()
        scanParams["chain_id"] = chainId
        scanParams["location_id"] = locationId
        scanParams["chain_name"] = locationName
        fakeResponse.scanBubbleSkLink = ScreenLink(
                DetailsActivity::class.java,
                ScansForLocationScreenV2::class.java, scanParams
        ).toUriString()

        return fakeResponse
    }

    fun showLoading(isLoading: Boolean?) {
        storeDetailsAdapter.setLoadingState(isLoading)
    }

    /**
     * Dismisses the tooltip on the first click, or skips its running animations.
     */
    private fun onTooltipClicked(elementId: Int?) {
        // Once the animations are done, any click dismisses the tooltip and records a
        // per-store-kind pref so that tooltip is not shown again.
        if (!tooltipShowing) {
            // Mark this so we don't show them again.
            if (!isOnlineStore) {
                appPrefs.putBoolean("store_details_tooltip_shown", true)
            } else {
                appPrefs.putBoolean("store_details_online_tooltip_shown", true)
            }

            // Remove tooltip view.
            mainView.removeView(tooltipView)
            tooltipView = null
            // Logs the clicked element id (null for a tap on the background) with action 42.
            val data = EventData(elementId, 42)
            getEventLogger().logEvent(data)

            // After the main tooltip is gone, chains into the retailer receipt tooltip if it
            // hasn't been shown and the response supplied text.
            if (!appPrefs.getBoolean("store_details_retailer_receipt_tooltip_shown") && receiptsTooltip != null) {
                showReceiptTooltip()
            }
        } else if (!isOnlineStore) {
            // Bust out of any/all current animations.
            clearStoreTooltipAnimations()
        } else {
            // Bust out of any/all current animations.
            clearOnlineTooltipAnimations()
        }
    }

    /**
     * The scan-limit bar is updated only when the countdown bar is not wanted, since the two share
     * the footer.
     */
    private fun refreshCountdownBonus() {
        if (!updateCountdownBonusVisibility()) {
            updateBbyScanLimit()
        }
    }

    /**
     * chain_name prefers chainName from the last response and falls back to locationName; online
     * stores log the kicks amount and merchant id, physical stores the location name and id.
     */
    fun logScreenView() {
        val props = HashMap<String, Any?>()
        val currentChainId = chainId
        if (currentChainId != null) {
            props["chain_id"] = currentChainId
        }
        val currentChainName = chainName
        if (currentChainName == null) {
            val currentLocationName = locationName
            if (currentLocationName != null) {
                props["chain_name"] = currentLocationName
            }
        } else {
            props["chain_name"] = currentChainName
        }
        if (isOnlineStore) {
            props["kicks_amount"] = kicksAmount
            props["button_merchant_id"] = buttonMerchantId
            AnalyticsTracker.logScreenViewWithProps("MComm Store Details", props)
        } else {
            val currentLocationName = locationName
            if (currentLocationName != null) {
                props["location_name"] = currentLocationName
            }
            val currentLocationId = locationId
            if (currentLocationId != null) {
                props["location_id"] = currentLocationId
            }
            AnalyticsTracker.logScreenViewWithProps("Store Details", props)
        }
    }

    fun firstVisibleTypeAndPadding(): IntArray? {
        return storeDetailsAdapter.firstVisibleTypeAndPadding()
    }

    /**
     * Returns null: this screen's requests go through StoreDetailsManager instead of the adapter.
     */
    override fun createRequest(pageKey: String?): IAPIObject? {
        return null
    }

    /**
     * Fades in the given tooltip view with given duration and offset.
     */
    fun animateView(viewId: Int, duration: Int, delay: Int, lastAnimation: Boolean = false) {
        // The view is looked up inside tooltipView, so every call does nothing once the tooltip
        // has been removed.
        val view = tooltipView?.findViewById<View>(viewId)
        val animation: Animation = AlphaAnimation(MIN_ALPHA, MAX_ALPHA)
        animation.duration = duration.toLong()
        animation.startOffset = delay.toLong()
        // Only the final animation gets the listener, so tooltipShowing turns false when the whole
        // sequence ends.
        if (lastAnimation) {
            animation.setAnimationListener(ScreenAnimationListener(this))
        }
        view?.visibility = View.VISIBLE
        view?.startAnimation(animation)
    }

    fun lastVisibleTypeAndPadding(): IntArray? {
        return storeDetailsAdapter.lastVisibleTypeAndPadding()
    }

    /** Called after the last tooltip animation has finished.  */
    private fun onTooltipAnimationEnded() {
        tooltipShowing = false
    }

    /**
     * Fetches the store details, by location id or by the current location.
     */
    fun fetchStoreDetails() {
        // The SDK client and its location manager may both be absent; the location then stays
        // null.
        var sdkCurrentLocation: Location? = null
        if (SdkHolder.getClient() != null) {
            val locationManager = SdkHolder.getClient().locationManager
            if (locationManager != null) {
                sdkCurrentLocation = locationManager.currentLocation
            }
        }

        // A physical store with neither a location id nor a current location asks for a location
        // update and returns; locationListener calls this method again when a fix arrives.
        if (!isOnlineStore && locationId == null && sdkCurrentLocation == null) {
            SdkHolder.getClient()?.locationManager?.initiateLocationUpdate(locationListener)
            return
        }

        // The manager is told which notification center to use before each fetch.
        storeDetailsPresenterCache = StoreDetailsManager
        storeDetailsPresenterCache?.notificationCenter = notificationCenter

        val currentLocationId = locationId
        // Without a location id a physical store is looked up by chain near the current
        // coordinates; online stores always go by id and chain.
        if (currentLocationId == null && !isOnlineStore) {
            if (sdkCurrentLocation != null) {
                storeDetailsPresenterCache?.fetchNearbyStores(
                        chainId,
                        sdkCurrentLocation.latitude,
                        sdkCurrentLocation.longitude
                )
            }
        } else {
            storeDetailsPresenterCache?.fetchStoreDetails(currentLocationId, chainId, isOnlineStore)
        }
    }

    /**
     * Provides the set of tile types this screen can show.
     */
    fun supportedTileTypes(): HashSet<Int> {
        // A base set of tile types plus extras by store kind and feature flags; type 65 is in both
        // branches. setupRecyclerView passes the set to the adapter only once, so isOnlineStore
        // must already be read by then.
        val tileTypes = HashSet<Int>(
                listOf(16, 27, 17, 23, 105, 108, 109, 1005, 68, 114, -35, -13, -14, -1001, -32, -30, -2, -1, -64)
        )

        if (isOnlineStore) {
            tileTypes.add(65)
            tileTypes.add(63)
            tileTypes.add(4014)
            if (FeatureFlagHelper.isNewOnlineKicksUnitEnabled()) {
                tileTypes.add(85)
            }
            if (FeatureFlagHelper.isOnlineOffersGalleryEnabled()) {
                tileTypes.add(1048)
            }
        } else {
            tileTypes.add(4001)
            tileTypes.add(4006)
            tileTypes.add(65)
            tileTypes.add(-53)
        }
        return tileTypes
    }

    fun resetCountdownBonus() {
        // Hides the bar and removes its padding without re-evaluating it; onScreenDidHide calls
        // this.
        hideCountdownBonus()
    }

    private fun initIntroFlow() {
        // Collects in lifecycleScope for the fragment's lifetime; StateEnqueuedToShow opens the
        // dialog, StateEnqueuedToAnimate closes it and scrolls to the intro tile, and every other
        // state is ignored.
        lifecycleScope.launch {
            quantityAwardingViewModel.introductionState().collect { state ->
                when (state) {
                    QuantityAwardingIntroductionState.StateEnqueuedToShow -> showQuantityAwardingIntroDialog()
                    QuantityAwardingIntroductionState.StateEnqueuedToAnimate -> {
                        quantityAwardingIntroDialog?.dismiss()
                        scrollToQuantityAwardingIntro()
                    }
                    else -> {}
                }
            }
        }
    }

    private fun instantiateViews() {
        // Binds the view fields that later methods read; this must run before any of them.
        mainView = screenBinding.root as ViewGroup
        loadingView = screenBinding.progressBar
        recyclerView = screenBinding.storeDetailsListView
        bbyLimitView = screenBinding.scanLimitView.bestBuyScanLimitView
        scanSummaryView = screenBinding.scanSummaryText
        introButton = screenBinding.introButton
        storeImageView = screenBinding.storeImage

        // The click handler is attached only when the first-time flow is active at view creation;
        // otherwise the button is hidden for good.
        if (ftueStateManager.isFtueActive()) {
            // Logs, hides the store image, marks the button clicked, shows the lesson, then marks
            // the button as no longer shown.
            introButton?.setOnClickListener {
                logIntroButtonClicked()
                storeImageView?.visibility = View.INVISIBLE
                ftueStateManager.setIntroButtonClicked(true)
                showStoreLessonOverlay(
                        chainName, scanKicksAvailable, walkinKicksAvailable, userScanCount,
                        userWalkinCount
                )
                ftueStateManager.setIntroButtonShown(false)
            }
        } else {
            introButton?.visibility = View.GONE
        }

        countdownBonusViewModel.setEventLogger(getEventLogger())
        screenBinding.setCountdownBonusViewModel(countdownBonusViewModel)
        // When the countdown expires the footer is hidden, the bars are re-evaluated and the whole
        // list is redrawn so tiles drop their bonus state.
        countdownBonusViewModel.expired.observe(viewLifecycleOwner) { finished: Boolean? ->
            if (finished == true) {
                hideCountdownBonus()
                refreshCountdownBonus()
                storeDetailsAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns whether the kicks manager still has walk-in kicks for this store.
     */
    fun hasWalkinOffers(): Boolean {
        var count: Int? = null
        val currentLatitude = latitude
        if (currentLatitude != null) {
            val currentLongitude = longitude
            if (currentLongitude != null) {
                // With both coordinates known the lookup goes by location; otherwise by location
                // id and chain id.
                count = kicksManager?.getWidgetState(4001, chainId, currentLongitude, currentLatitude, true)
                // Returns true unless the count is exactly 0, so a null count (no manager or no
                // data) counts as having offers.
                return !(count != null && count == 0)
            }
        }
        count = kicksManager?.getWidgetState(4001, locationId, chainId, true)
        return !(count != null && count == 0)
    }

    /**
     * Returns whether the top of the given view lies below the action bar and the status bar.
     */
    fun isViewBelowBars(videoView: View?): Boolean {
        if (videoView == null) {
            return false
        }

        val actionBarHeight: Float = baseActivity?.supportActionBar?.height?.toFloat() ?: 0f

        // Status bar height comes from the system dimen resource; if it isn't found the height is
        // 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        val location = intArrayOf(0, 0)
        videoView.getLocationOnScreen(location)
        // Compares the view's top on screen with the bar heights; top 300 px, action bar 168 and
        // status bar 72 give 60 > 0, so true.
        return location[1] - actionBarHeight - statusBarHeight > 0f
    }

    override fun onRecyclerViewBound(recyclerView: SKRecyclerView?) {}

    fun logIntroButtonClicked() {
        val data = EventData(393, 86)
        getEventLogger().logEvent(data)
    }

    override fun onNotification(event: String?, params: HashMap<String, Any>?) {
        val kicksConfigurator =
                storeDetailsAdapter.getViewHolderConfigurator(-35) as StoreDetailsKicksTileConfigurator
        if (event == null) {
            return
        }
        when (event) {
            "WALKIN_FINISHED_OFFLINE", "WALKIN_FINISHED_WITH_ERROR" -> {
                // Tells the adapter whether the walk-in ended offline, then drops the three
                // one-time observers added by applyWalkinState.
                storeDetailsAdapter.onCoinRewardDismissed(event == "WALKIN_FINISHED_OFFLINE")

                notificationCenter?.removeObserver(this, "CHECKMARK_ANIMATION_FINISHED")
                notificationCenter?.removeObserver(this, "WALKIN_FINISHED_OFFLINE")
                notificationCenter?.removeObserver(this, "WALKIN_FINISHED_WITH_ERROR")
            }

            "EventVideoAwardRequestCompleted" -> {
                // A missing or empty video id ends handling.
                val videoId = if (params != null) params["ParamVideoId"] as String? else null
                if (TypeUtils.isEmpty(videoId)) {
                    return
                }

                // Ids other than the two listed only matter when a type 114 tile is present and
                // the first tile carries the same video id.
                if (videoId != "39650790025" && videoId != "42477661259") {
                    if (storeDetailsAdapter.hasTileType(114)) {
                        val tile = storeDetailsAdapter.getTileAt(0)
                        if (!TypeUtils.isEmpty(tile?.videoId)) {
                            val firstTile = storeDetailsAdapter.getTileAt(0)
                            if (videoId == firstTile?.videoId) {
                                // The video tile stays in place; only its video is hidden.
                                ownTheTripVideoAwarded = true
                                val ottTileViewHolderConfigurator =
                                        storeDetailsAdapter.getViewHolderConfigurator(114) as OwnTheTripVideoTileComposeViewHolderConfigurator
                                val cornerPadding = TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        VIDEO_TRANSLATION.toFloat(), resources.displayMetrics
                                )
                                val summaryView = scanSummaryView
                                if (summaryView != null) {
                                    ObjectAnimator.ofFloat(
                                            summaryView,
                                            "translationY",
                                            summaryView.translationY,
                                            -cornerPadding
                                    ).start()
                                }
                                ottTileViewHolderConfigurator.hideVideo()
                            }
                            return
                        }
                    }
                    return
                }

                // For the two listed ids, the lesson only resumes while the first-time flow is
                // waiting for this award.
                if (!ftueStateManager.isFtueActive()) {
                    return
                }
                if (ftueStateManager.isWaitingForVideoAward()) {
                    // Closes the current overlay dialog, then after 1 s schedules the lesson
                    // (which waits another 100 ms) and clears the intro-button-shown state.
                    val dialog = OverlaysManager.getInstance().currentDialog()
                    dialog?.dismiss()

                    val handler = Handler()
                    handler.postDelayed({
                        scheduleStoreLesson()
                        ftueStateManager.setIntroButtonShown(false)
                    }, 1000L)
                }
            }

            "EventModuleRequestSuccess", "EventModuleRequestFailed" -> {
                // Widget data has arrived or failed, so a parked response is rendered now.
                val response = pendingResponse
                if (response != null) {
                    handleResponse(pendingRequest, response)
                }
            }

            "EventReceiptScanUploaded", "EventUpdateUI2DIRAndVideoFeature", "EventVideoBonusKicksCompleted" ->
                needsRefresh = true

            "CHECKMARK_ANIMATION_FINISHED" -> {
                // Hands the earned points to the adapter, then removes the same one-time walk-in
                // observers as the finished branches.
                if (params != null) {
                    val earnedPoints = params["POINTS_EARNED_KEY"] as Int?
                    if (earnedPoints != null) {
                        storeDetailsAdapter.onCoinsEarned(earnedPoints)
                    }
                }
                // onCoinsEarned above has the kicks tile swap its check mark for the earned amount
                // (StoreDetailsKicksTileConfigurator.animateCoinsEarned).

                notificationCenter?.removeObserver(this, "CHECKMARK_ANIMATION_FINISHED")
                notificationCenter?.removeObserver(this, "WALKIN_FINISHED_OFFLINE")
                notificationCenter?.removeObserver(this, "WALKIN_FINISHED_WITH_ERROR")
            }

            "WalkinControllerWalkinSucceededEvent" -> {
                // After a successful walk-in the countdown is re-evaluated, the walk-in tile is
                // updated, the list is reloaded and any tooltip is removed.
                hideCountdownBonus()
                refreshCountdownBonus()

                storeDetailsAdapter.onWalkinSucceeded()
                reloadStoreDetails()
                mainView.removeView(tooltipView)
                tooltipView = null
                tooltipShowing = false
            }

            "offlineScanFailed",
            "offlineScanBarcodeReady",
            "offlineScanBarcodeEnqueued" -> {
                // While visible the list reloads at once; while hidden an enqueued scan only sets
                // offlineScanPending, and the other two events force a full reload on the next
                // show.
                if (isShowing()) {
                    reloadStoreDetails()
                    return
                }
                if (event == "offlineScanBarcodeEnqueued") {
                    offlineScanPending = true
                    return
                }
                needsRefresh = true
            }

            "EVENT_STORE_DETAILS_READY" -> {
                // Accepts the response when either its chain id or its location id matches this
                // screen, and passes it to handleResponse with no request.
                if (params == null) {
                    return
                }
                val eventChainId = params["PARAM_CHAIN_ID"] as String?
                val eventLocationId = params["PARAM_LOCATION_ID"] as String?
                val eventResponse = params["PARAM_DATA_RESPONSE"] as ApiResponse2?
                if (eventResponse != null &&
                        ((eventChainId != null && eventChainId == chainId) ||
                                (eventLocationId != null && eventLocationId == locationId))
                ) {
                    handleResponse(null, eventResponse)
                }
            }

            "eventOnlineStoreClickSucceeded", "eventOnlineOfferClickSucceeded", "productSavedStateUpdated" ->
                needsRefresh = true

            "ScanBCSucceeded" -> {
                // Also forces a reload so handleResponse sees the flag and can pulse the receipt
                // glow.
                scanBarcodeSucceeded = true
                needsRefresh = true
            }

            else -> {}
        }
    }

    /**
     * These three log through the shared event logger from ScreenGlobals using only the EventData
     * values.
     */
    fun logCountUpFinished() {
        val data = EventData(105)
        screenActionDispatcher?.logEvent(data.values)
    }

    fun logArrowGlowAttached() {
        val data = EventData(104)
        screenActionDispatcher?.logEvent(data.values)
    }

    fun logArrowAnimationStarted() {
        val data = EventData(102)
        screenActionDispatcher?.logEvent(data.values)
    }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        // Copies shared services out of ScreenGlobals; lateinit fields set here are read by
        // createScreen and handleResponse.
        screenActionDispatcher = screenGlobals.eventLogger
        notificationCenter = screenGlobals.notificationCenter
        dialogManager = screenGlobals.dialogsManager
        appPrefs = screenGlobals.appPrefs
        userStateManager = screenGlobals.userAccount
        kicksManager = screenGlobals.widgetDataManager
        ftueStateManager = screenGlobals.ftueStateManager
        unlockReceiptManager = screenGlobals.unlockReceiptManager

        // Params may be absent, leaving the ids and names null.
        if (params != null) {
            locationName = params["location_name"]
            locationId = params["location_id"]
            chainId = params["chain_id"]
            kicksEarnedCount = params["kicks_earned_count"]
            kicksAmount = params["kicks_amount"]
            buttonMerchantId = params["button_merchant_id"]
        }

        // The online flag must be known before choosing which notifications to observe below.
        readOnlineStoreFlag()
        readFromWalkinFlag()

        // Store details results and module request results are observed for both kinds of store.
        notificationCenter?.addObserver(this, "EVENT_STORE_DETAILS_READY")
        notificationCenter?.addObserver(this, "EventModuleRequestSuccess")
        notificationCenter?.addObserver(this, "EventModuleRequestFailed")

        // Online stores only follow click successes; physical stores follow walk-in, scan, video
        // and receipt events.
        if (isOnlineStore) {
            notificationCenter?.addObserver(this, "eventOnlineStoreClickSucceeded")
            notificationCenter?.addObserver(this, "eventOnlineOfferClickSucceeded")
        } else {
            notificationCenter?.addObserver(this, "WalkinControllerWalkinSucceededEvent")
            notificationCenter?.addObserver(this, "EventReceiptScanUploaded")
            notificationCenter?.addObserver(this, "productSavedStateUpdated")
            notificationCenter?.addObserver(this, "ScanBCSucceeded")
            notificationCenter?.addObserver(this, "EventVideoBonusKicksCompleted")
            notificationCenter?.addObserver(this, "offlineScanBarcodeReady")
            notificationCenter?.addObserver(this, "offlineScanFailed")
            notificationCenter?.addObserver(this, "offlineScanBarcodeEnqueued")
            notificationCenter?.addObserver(this, "EventVideoAwardRequestCompleted")
            notificationCenter?.addObserver(this, "EventUpdateUI2DIRAndVideoFeature")
        }

        // Forces the first onScreenDidShow to load the details.
        needsRefresh = true
    }

    private fun showOnlineTooltip(storeDetailsResponse: GetStoreDetailsResponse) {
        // Only online stores not opened from a walk-in and without a large promo tile get this
        // tooltip, and never when the offers gallery flag is on.
        if (isOnlineStore && !walkinCompleted && storeDetailsResponse.largePromoTileInfo == null) {
            if (FeatureFlagHelper.isOnlineOffersGalleryEnabled()) {
                return
            }
            // With the FTUE test flag on, the seen pref is ignored so the tooltip shows every
            // time.
            val ftueTest = SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_FTUE_TEST")
            if (!ftueTest) {
                if (appPrefs.getBoolean("store_details_online_tooltip_shown")) {
                    return
                }
            }
            val inflater = LayoutInflater.from(this.context)
            tooltipView = inflater.inflate(R.layout.store_details_online_tooltip, mainView, false)
            mainView.addView(tooltipView)
            // Clicks now only skip animations until the last fade-in ends.
            tooltipShowing = true

            val data = EventData()
            data.setAction(41)
            getEventLogger().logEvent(data)

            tooltipView?.visibility = View.VISIBLE
            // The background listener passes a null element id; each row passes its own id for
            // logging.
            tooltipView?.setOnClickListener(ElementClickListener(this, null))
            tooltipView?.findViewById<View>(R.id.tooltip_close_button)
                ?.setOnClickListener(ElementClickListener(this, 129))
            tooltipView?.findViewById<View>(R.id.tooltip_see_more_text)
                ?.setOnClickListener(ElementClickListener(this, 130))
            tooltipView?.findViewById<View>(R.id.store_click_tooltip)
                ?.setOnClickListener(ElementClickListener(this, 309))
            tooltipView?.findViewById<View>(R.id.offer_click_tooltip)
                ?.setOnClickListener(ElementClickListener(this, 312))
            tooltipView?.findViewById<View>(R.id.purchase_tooltip)
                ?.setOnClickListener(ElementClickListener(this, 310))

            val messageLayer = tooltipView?.findViewById<View>(R.id.tooltip_message_area)
            // Places the message area just below the adapter's carousel.
            val lp = messageLayer?.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = storeDetailsAdapter.getCarouselOffset().toInt()
            messageLayer?.layoutParams = lp

            val tooltipTextView = tooltipView?.findViewById<TextView>(R.id.tooltip_main_text)
            tooltipTextView?.setText(R.string.store_details_screen_tool_tip_offer_enabled_online_text)
            animateOnlineTooltip()
        }
    }

    /**
     * Shows the new-user tooltip over the kicks tile. Returns whether it was shown.
     */
    /** Window position of the kicks tile's walk-in container, where the walk-in overlay's checkmark lands. */
    fun walkinCheckmarkCoordinates(): IntArray? = storeDetailsAdapter.getCoinStartPositions()

    /**
     * Returns the adapter's coin end positions for the walk-in animation.
     */
    fun walkinCheckmarkDimensions(): IntArray? = storeDetailsAdapter.getCoinEndPositions()

    private fun showStoreTooltip(storeDetailsResponse: GetStoreDetailsResponse): Boolean {
        // Returns false and shows nothing after a walk-in, when the kicks tile has no kicks,
        // during the adapter's first-time display, with a large promo tile, or once the seen pref
        // is set.
        if (walkinCompleted) {
            return false
        }

        // The view-type -35 configurator is the kicks tile; this cast fails if the adapter maps
        // that type to another configurator.
        val kicksTile = storeDetailsAdapter.getViewHolderConfigurator(-35) as StoreDetailsKicksTileConfigurator
        if (kicksTile.hasAnyKicksToShow()) {
            if (!storeDetailsAdapter.isShowingFtue() && storeDetailsResponse.largePromoTileInfo == null) {
                if (!appPrefs.getBoolean("store_details_tooltip_shown")) {
                    val inflater = LayoutInflater.from(this.context)
                    tooltipView = inflater.inflate(R.layout.store_details_tooltip_v2, mainView, false)
                    mainView.addView(tooltipView)
                    tooltipShowing = true

                    val data = EventData()
                    data.setAction(41)
                    getEventLogger().logEvent(data)

                    tooltipView?.visibility = View.VISIBLE
                    tooltipView?.setOnClickListener(ElementClickListener(this, null))

                    // Apply onClick events for tool tip elements.
                    val closeButton = tooltipView?.findViewById<View>(R.id.tooltip_close_button)
                    closeButton?.setOnClickListener(ElementClickListener(this, 129))
                    tooltipView?.findViewById<View>(R.id.tooltip_see_more_text)
                        ?.setOnClickListener(ElementClickListener(this, 130))
                    tooltipView?.findViewById<View>(R.id.walkin_tooltip)
                        ?.setOnClickListener(ElementClickListener(this, 112))
                    tooltipView?.findViewById<View>(R.id.scan_tooltip)
                        ?.setOnClickListener(ElementClickListener(this, 113))
                    val bncTooltip = tooltipView?.findViewById<View>(R.id.bnc_tooltip)
                    bncTooltip?.setOnClickListener(ElementClickListener(this, 114))

                    // For the chain matching BBY_CHAIN_ID the purchase row's label is swapped for
                    // the purchases text.
                    val chainId = storeDetailsResponse.chainId
                    if (!StringUtils.isEmpty(chainId) && chainId == BBY_CHAIN_ID) {
                        val purchasesTextView = tooltipView?.findViewById<View>(R.id.tooltip_purchase_text) as TextView
                        purchasesTextView.setText(R.string.common_caps_purchases_label)
                    }

                    val receiptTooltip = tooltipView?.findViewById<View>(R.id.receipt_tooltip)
                    receiptTooltip?.setOnClickListener(ElementClickListener(this, 183))

                    val messageLayer = tooltipView?.findViewById<View>(R.id.tooltip_message_area)
                    val lp = messageLayer?.layoutParams as ViewGroup.MarginLayoutParams
                    // Top margin is 29 dp plus the carousel offset; at density 3 with a 400 px
                    // offset that is 87+400 = 487 px.
                    val listTopMargin = 29.dpToPx(requireContext())
                    lp.topMargin = storeDetailsAdapter.getCarouselOffset().toInt() + listTopMargin

                    // With the redesign flag and an unpaid promo unit, the margin drops to just 29
                    // dp, the title and divider are hidden, and the close button no longer aligns
                    // to the parent's right edge.
                    if (FeatureFlagHelper.isPhysicalStoreDetailRedesignEnabled()) {
                        val isPromoUnitUnpaid: Boolean = storeDetailsResponse.isPromoUnitUnpaid
                        if (isPromoUnitUnpaid) {
                            lp.topMargin = listTopMargin + 0

                            val tooltipTitle = tooltipView?.findViewById<View>(R.id.tooltip_title)
                            val dividerTitle = tooltipView?.findViewById<View>(R.id.divider)

                            dividerTitle?.visibility = View.INVISIBLE
                            tooltipTitle?.visibility = View.INVISIBLE

                            val layoutParams = closeButton?.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                            closeButton?.layoutParams = layoutParams
                        }
                    }

                    messageLayer?.layoutParams = lp

                    val tooltipTextView = tooltipView?.findViewById<TextView>(R.id.tooltip_main_text)

                    val country = userStateManager?.getCountry()
                    val shouldSeePurchaseTooltip = country != null && country == 1

                    // Without country code 1 the purchase row is removed and the text depends on
                    // the receipt flag; with it, the receipt text is set only when receipts are
                    // shown.
                    if (!shouldSeePurchaseTooltip) {
                        bncTooltip?.visibility = View.GONE
                        if (!AppConfig.getFlags().hideStoreDetailsReceiptKicksSummary) {
                            tooltipTextView?.text = getText(R.string.store_details_screen_tool_tip_bnc_enabled_text)
                        } else {
                            tooltipTextView?.text = getText(R.string.store_details_screen_tool_tip_bnc_disabled_text)
                            receiptTooltip?.visibility = View.GONE
                        }
                    } else if (!AppConfig.getFlags().hideStoreDetailsReceiptKicksSummary) {
                        tooltipTextView?.text =
                                getText(R.string.store_details_screen_tool_tip_receipt_scan_enabled_text)
                    } else {
                        receiptTooltip?.visibility = View.GONE
                    }

                    // Starts the staggered fade-ins; a click before they end skips to the end
                    // instead of dismissing.
                    animateStoreTooltip()
                    return true
                }
            }
        }
        return false
    }

    fun refreshWalkinTile() {
        storeDetailsAdapter.onWalkinSucceeded()
    }

    override fun onDestroy() {
        if (pendingRequest != null) {
            pendingRequest = null
        }

        // Restores the window brightness, then unregisters from every notification and releases
        // the adapter.
        ScreenBrightnessHelper.resetScreenBrightness(baseActivity?.window)
        notificationCenter?.removeObserver(this)
        storeDetailsAdapter.release()
        // Asks the kicks manager to update both widget types for this store as the screen goes
        // away.
        kicksManager?.updateWidget(4001, locationId, chainId)
        kicksManager?.updateWidget(4014, chainId)

        storeDetailsController?.stopAutoAdvance()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Only a DetailsActivity carries the pending action and tile read below.
        val detailsActivity =
                if (this.activity != null && this.activity is DetailsActivity) this.activity as DetailsActivity else null
        val requestCode = detailsActivity?.pendingAction
        val tile = detailsActivity?.tileInfo

        // Each of the two action codes opens the ready-to-shop dialog in its own mode, and only
        // for a Pelmedor tile; the action is cleared first so it runs once.
        if (!TextUtils.isEmpty(requestCode) && requestCode == "REQUEST_READY_TO_SHOP" &&
                TileUtils.isPelmedorTile(tile)) {
            detailsActivity?.pendingAction = null
            PelmedorEventLogger.logDialogMode(getEventLogger(), "MAKE_A_PURCHASE_MODE")
            if (tile != null && detailsActivity != null) {
                detailsActivity.showReadyToShopDialog("MAKE_A_PURCHASE_MODE", tile)
            }
        } else if (!TextUtils.isEmpty(requestCode) && requestCode == "RESULT_CONTINUE" &&
                TileUtils.isPelmedorTile(tile)) {
            detailsActivity?.pendingAction = null
            PelmedorEventLogger.logDialogMode(getEventLogger(), "MAKE_A_PURCHASE_MODE_LINK")
            if (tile != null && detailsActivity != null) {
                detailsActivity.showReadyToShopDialog("MAKE_A_PURCHASE_MODE_LINK", tile)
            }
        }

        // A Pelmedor tile logs the congratulations modal view on every resume, whatever the
        // pending action.
        if (tile != null && TileUtils.isPelmedorTile(tile)) {
            AnalyticsTracker.logScreenViewWithProps("eRecepts Email Linked Congratulations Modal", tile.tileChainProperties())
        }
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
    }

    /**
     * Maps legacy tile types and fills in missing store ids on the response tiles.
     */
    private fun normalizeTiles(storeDetailsResponse: GetStoreDetailsResponse) {
        var layoutTile: TileInfoV2? = null
        for (tile in storeDetailsResponse.tiles.orEmpty()) {
            val type = tile.type
            // Types 3, 11 and 28 are rewritten to 17 and skip the other checks; a tile of type 11
            // becomes 17.
            if (type == 3 || type == 11 || type == 28) {
                tile.type = 17
                continue
            }
            when (type) {
                // Type 63 tiles always take this screen's chain id, type 85 marks the layout tile,
                // and type 4001 tiles get missing ids from the response.
                63 -> tile.chainId = chainId
                85 -> layoutTile = tile
                4001 -> {
                    if (tile.locationId == null) {
                        tile.locationId = storeDetailsResponse.locationId
                    }
                    if (tile.chainId == null) {
                        tile.chainId = storeDetailsResponse.chainId
                    }
                }
            }
        }
        // If several type 85 tiles exist, only the last one gets layoutVersion 1.
        layoutTile?.layoutVersion = 1
    }

    override fun onChildViewAttachedToRecycler(recyclerView: SKRecyclerView?, childView: View?, index: Int) {}

    /**
     * Clears the list and fetches the store details again.
     */
    private fun reloadStoreDetails() {
        val kicksConfigurator = storeDetailsAdapter.getViewHolderConfigurator(-35) as StoreDetailsKicksTileConfigurator
        // Summary views are reset only when the kicks tile has a bound view holder.
        kicksConfigurator.viewHolder?.let { kicksConfigurator.resetKicksSummaryViews() }
        storeDetailsAdapter.clear()
        storeDetailsAdapter.resetState()
        // Widget data is requested before the fetch, since handleResponse may hold the response
        // until it arrives.
        requestWidgetData()
        // After a walk-in the adapter gets the earned kicks again, or null when no count was
        // passed.
        if (TypeUtils.isTrue(fromWalkin)) {
            if (kicksEarnedCount != null) {
                storeDetailsAdapter.onKicksEarnedToday(Integer.valueOf(kicksEarnedCount))
            } else {
                storeDetailsAdapter.onKicksEarnedToday(null)
            }
        }
        loadingView?.visibility = View.VISIBLE
        fetchStoreDetails()
    }

    override fun onChildViewRemoved(recyclerView: SKRecyclerView?, childView: View?, index: Int) {}

    /**
     * Does nothing for physical stores or when no type 63 tile exists; scrolls to the last such
     * tile, searching from the end.
     */
    fun scrollToOnlineOffers() {
        val list = recyclerView
        if (!isOnlineStore) {
            return
        }

        if (!storeDetailsAdapter.hasTileType(63)) {
            return
        }

        for (i in storeDetailsAdapter.itemCount - 1 downTo 0) {
            if (storeDetailsAdapter.getItemViewType(i) == 63) {
                list.smoothScrollToPosition(i)
                return
            }
        }
    }

    override fun onRecyclerViewScrolled(recyclerView: SKRecyclerView?, dx: Int, dy: Int) {}

    private fun scrollToQuantityAwardingIntro() {
        val list = recyclerView
        if (isOnlineStore) {
            return
        }

        val layoutManager = list.layoutManager as StaggeredGridLayoutManager?
        val lastPosition = if (layoutManager != null) layoutManager.findLastCompletelyVisibleItemPositions(null)[0] else 0

        // Looks for the last type 4006 tile marked as the quantity awarding intro.
        for (i in storeDetailsAdapter.itemCount - 1 downTo 0) {
            if (storeDetailsAdapter.getItemViewType(i) == 4006) {
                val tileInfo = storeDetailsAdapter.getTileAt(i)
                if (tileInfo?.isQuantityAwardingIntro == true) {
                    if (lastPosition >= i) {
                        // Already scrolled to the item, just play the animations
                        list.smoothScrollBy(0, 1)
                        quantityAwardingViewModel.startIntroAnimation()
                    } else {
                        if (storeDetailsAdapter.itemCount > i) {
                            list.smoothScrollToPosition(i + 1)
                        } else {
                            list.smoothScrollToPosition(i)
                        }
                        // Otherwise starts the animation only when the scroll settles, through a
                        // listener that removes itself on the first idle state.
                        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                super.onScrollStateChanged(recyclerView, newState)
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    recyclerView.removeOnScrollListener(this)
                                    quantityAwardingViewModel.startIntroAnimation()
                                }
                            }
                        })
                    }
                    return
                }
            }
        }
    }

    fun updateIntroButton() {
        // Acts only while the first-time flow is active, the button may be shown and no lesson is
        // running.
        if (ftueStateManager.isFtueActive() &&
                ftueStateManager.shouldShowIntroButton() &&
                !ftueStateManager.isLessonInProgress()
        ) {
            val replayAvailable = !needsRefresh &&
                    ftueStateManager.isLessonReplayEnabled() &&
                    (isScanLessonAvailable() || isWalkinLessonAvailable())
            // Shows the button when a replay is possible or an intro is unseen; a pending refresh
            // blocks both, so a stale count can't show it.
            if (!replayAvailable && (needsRefresh || !shouldShowScanIntro() && !shouldShowWalkinIntro())) {
                return
            }
            introButton?.visibility = View.VISIBLE
            animateStoreImagePopIn()
        }
    }

    override fun handleResponse(request: IAPIObject?, response: ApiResponse2?): PageResponse {
        val pageResponse = PageResponse()
        pageResponse.status = PageStatus.SUCCESS

        // A response counts as successful only when it is non-null, flagged success and carries
        // data; anything else takes the failure branch.
        if (response != null && response.success && response.data != null) {
            if (isOnlineStore) {
                val currentManager = kicksManager
                // An online store renders only once its 4014 widget state is 1; otherwise the
                // response is parked and a success status returned.
                if (!(currentManager != null && currentManager.getWidgetState(4014, chainId) == 1)) {
                    pendingResponse = response
                    return pageResponse
                }
            }

            // With the grocery offers widget on, a physical store with no walk-in offers also
            // parks the response.
            if (!isOnlineStore && FeatureFlagHelper.isStoreDetailsGroceryOffersWidgetEnabled() && !hasWalkinOffers()) {
                pendingResponse = response
                return pageResponse
            }

            offlineScanPending = false
            loadingView?.visibility = View.GONE
            val storeDetailsResponse = response.data as GetStoreDetailsResponse
            if (isOnlineStore) {
                normalizeTiles(storeDetailsResponse)
                storeDetailsAdapter.setStoreDetails(storeDetailsResponse)
                setAppScreenTitle(storeDetailsResponse.locationName)
                needsRefresh = false

                showOnlineTooltip(storeDetailsResponse)
                pendingResponse = null
            } else {
                // No store was found: the page gets a single no-content tile and the adapter and
                // screen state stay as they were.
                if (storeDetailsResponse.locationId == null) {
                    val items: MutableList<TileInfoV2> = ArrayList()
                    items.add(
                            NoContentTileConfigurator.getNoContentTile(
                                    requireContext().getString(R.string.store_picker_no_stores_found)
                            )
                    )
                    pageResponse.tiles = items
                    return pageResponse
                }

                val updatedChainId = storeDetailsResponse.chainId
                if (updatedChainId != null) {
                    // The chain may come from a location lookup, and the scan-limit bar depends on
                    // it, so the bars are re-evaluated.
                    chainId = updatedChainId
                    refreshCountdownBonus()
                }
                storeDetailsResponse.clientData()[WIDGET_LATITUDE_KEY] = latitude
                storeDetailsResponse.clientData()[WIDGET_LONGITUDE_KEY] = longitude
                locationId = storeDetailsResponse.locationId

                // The resolved location id is written back into the params.
                params?.put("location_id", locationId)
                applyWalkinState()
                normalizeTiles(storeDetailsResponse)

                storeDetailsAdapter.setStoreDetails(storeDetailsResponse)

                // Local cache for FTUE
                chainName = storeDetailsResponse.locationName

                // Kick amounts are stored for the lesson checks below.
                walkinKicksAvailable = storeDetailsResponse.walkinCoinsAvailable.toInt()
                scanKicksAvailable = storeDetailsResponse.scanCoinsAvailable.toInt()

                if (ftueStateManager.isFtueActive()) {
                    if (storeDetailsResponse.userScanCount != null &&
                            storeDetailsResponse.userWalkinCount != null
                    ) {
                        // Missing user counts are treated as 0, which makes intros and lessons
                        // available.
                        userScanCount = storeDetailsResponse.userScanCount.toInt()
                        userWalkinCount = storeDetailsResponse.userWalkinCount.toInt()
                    } else {
                        userScanCount = 0
                        userWalkinCount = 0
                    }

                    if (ftueStateManager.shouldCompleteLesson(userScanCount, userWalkinCount)) {
                        ftueStateManager.completeLesson()
                    }

                    // With both kick kinds offered, an unseen intro or an available replay shows
                    // the intro; otherwise scan is checked before walk-in. For example scan 20 and
                    // walk-in 0 with an unseen scan intro shows it.
                    if (!ftueStateManager.isLessonInProgress()) {
                        if (scanKicksAvailable > 0 && walkinKicksAvailable > 0) {
                            if (shouldShowScanIntro() || shouldShowWalkinIntro()) {
                                showFtueIntro()
                            } else if (ftueStateManager.isLessonReplayEnabled() &&
                                    (isScanLessonAvailable() || isWalkinLessonAvailable())
                            ) {
                                showFtueIntro()
                            }
                        } else if (shouldShowScanIntro()) {
                            showFtueIntro()
                        } else if (ftueStateManager.isLessonReplayEnabled() && isScanLessonAvailable()) {
                            showFtueIntro()
                        } else if (shouldShowWalkinIntro()) {
                            showFtueIntro()
                        } else if (ftueStateManager.isLessonReplayEnabled() && isWalkinLessonAvailable()) {
                            showFtueIntro()
                        }
                    }
                }

                setAppScreenTitle(storeDetailsResponse.locationName)
                needsRefresh = false

                receiptsTooltip = storeDetailsResponse.receiptsTooltip
                // The receipt tooltip waits for a later load after the main tooltip has been seen,
                // and is posted so the list is laid out first; it only shows when receipt unlock
                // is not available.
                if (!appPrefs.getBoolean("store_details_retailer_receipt_tooltip_shown")) {
                    if (appPrefs.getBoolean("store_details_tooltip_shown") && receiptsTooltip != null) {
                        recyclerView.post {
                            val manager = unlockReceiptManager
                            if (manager != null && !manager.isUnlockAvailable()) {
                                recyclerView.scrollToPosition(0)
                                showReceiptTooltip()
                            }
                        }
                    }
                }

                val kicksConfigurator =
                        storeDetailsAdapter.getViewHolderConfigurator(-35) as StoreDetailsKicksTileConfigurator
                // The receipt glow pulses only after a barcode scan and when unlock is not
                // available; every other case stops it.
                if (scanBarcodeSucceeded) {
                    val manager = unlockReceiptManager
                    if (manager != null) {
                        if (!manager.isUnlockAvailable()) {
                            kicksConfigurator.pulseReceiptGlowIfNoScans()
                            scanBarcodeSucceeded = false
                        } else {
                            kicksConfigurator.stopReceiptGlow()
                        }
                    } else {
                        kicksConfigurator.stopReceiptGlow()
                    }
                } else {
                    kicksConfigurator.stopReceiptGlow()
                }

                val manager = unlockReceiptManager
                if (manager != null) {
                    // Marks the main tooltip as seen during the first-time flow or when unlock is
                    // available, so showStoreTooltip below skips it.
                    if (ftueStateManager.isFtueActive() || manager.isUnlockAvailable()) {
                        appPrefs.putBoolean("store_details_tooltip_shown", true)
                    }
                }

                showStoreTooltip(storeDetailsResponse)
                refreshCountdownBonus()
                // The quantity-awarding intro is enqueued 500 ms later and only once resumed, and
                // only when no tooltip or lesson competes and the intro was not already shown.
                if (!ftueStateManager.isFtueActive() && !tooltipShowing && !quantityAwardingViewModel.isIntroShown()) {
                    if (storeDetailsAdapter.isQuantityIntroShown()) {
                        recyclerView.postDelayed({
                            lifecycleScope.launchWhenResumed {
                                quantityAwardingViewModel.enqueueIntroduction()
                            }
                        }, 500L)
                    }
                }
                pendingResponse = null
            }
        } else {
            offlineScanPending = false
            loadingView?.visibility = View.GONE
            var showedOfflineData = false
            // Error codes 2 and 7 fall back to locally stored scans for this chain when any exist.
            if ((response != null && response.errorCode == 2) || (response != null && response.errorCode == 7)) {
                val scanInfos: List<ProductScanInfo> = screenGlobals.scanDataSource.getScanInfosForChain(chainId)
                if (scanInfos.isNotEmpty()) {
                    storeDetailsAdapter.setStoreDetails(buildOfflineResponse())
                    showedOfflineData = true
                }
            }
            if (!showedOfflineData) {
                storeDetailsAdapter.showError()
                pageResponse.status = PageStatus.FAIL_RELOAD
                // Without offline data, code 2 only logs an event; other errors show a dialog
                // unless the screen came from a walk-in.
                if (response != null && response.errorCode == 2) {
                    val data = EventData(290001)
                    getEventLogger().logEvent(data)
                } else if (!walkinCompleted) {
                    dialogManager?.showError(response)
                }
            }
        }

        // Restores the position saved in onScreenDidHide on every response.
        recyclerView.layoutManager?.scrollToPosition(storeDetailsScreenViewModels.selectedIndex)

        return pageResponse
    }

    override fun onBackPressed(): AppScreen.BackPressedState? {
        // Leaving mid-lesson marks the lesson interrupted.
        if (ftueStateManager.isFtueActive()) {
            if (ftueStateManager.isLessonInProgress()) {
                ftueStateManager.setLessonInterrupted(true)
            }
        }

        return super.onBackPressed()
    }

    private fun readOnlineStoreFlag() {
        val tabProps = params
        // Only the value "1" marks an online store; a missing or other value means physical.
        isOnlineStore = if (tabProps?.get("is_online_store") != null) {
            params?.get("is_online_store") == "1"
        } else {
            false
        }
    }

    override fun onScreenDidHide() {
        val kicksConfigurator = storeDetailsAdapter.getViewHolderConfigurator(-35) as StoreDetailsKicksTileConfigurator
        // The kicks summary is reset and the receipt glow stopped so they restart cleanly on the
        // next show.
        kicksConfigurator.viewHolder?.let { kicksConfigurator.resetKicksSummaryViews() }
        kicksConfigurator.stopReceiptGlow()
        if (ftueStateManager.isTracking()) {
            // At first-time step 5 the latest user counts are saved.
            if (ftueStateManager.currentStep() == 5) {
                ftueStateManager.updateCounts(userScanCount, userWalkinCount)
            }
        }

        if (ftueStateManager.isFtueActive()) {
            if (ftueStateManager.isLessonInProgress()) {
                ftueStateManager.setLessonInterrupted(true)
            }
            if (introButton != null && introButton?.visibility == View.VISIBLE) {
                introButton?.visibility = View.GONE
            }
        }

        val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager?
        if (layoutManager != null) {
            // Saves the first fully visible position in the first span for the next response to
            // restore.
            storeDetailsScreenViewModels.selectedIndex = layoutManager.findFirstCompletelyVisibleItemPositions(null)[0]
        }
        resetCountdownBonus()
    }

    private fun readFromWalkinFlag() {
        // Reads the flag only once; later calls keep the first value.
        if (fromWalkin != null) {
            return
        }
        val tabProps = params
        val fromScan = tabProps?.get("from_walkin")
        if (!StringUtils.isEmpty(fromScan)) {
            if (fromScan == "true") {
                fromWalkin = true
            } else if (fromScan == "false") {
                fromWalkin = false
            }
        }
    }

    override fun onRecyclerScrollStateChanged(recyclerView: SKRecyclerView?, newState: Int) {
        // Only while a type 114 tile is unawarded; the first item's click_view is the video view
        // checked against the bars.
        if (storeDetailsAdapter.hasTileType(114) && !ownTheTripVideoAwarded && scanSummaryView != null) {
            var view: View? = null
            if (recyclerView?.findViewHolderForAdapterPosition(0) != null) {
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(0) as TileViewHolder?
                if (viewHolder != null) {
                    view = viewHolder.findView(R.id.click_view)
                }
            }

            // The summary is repositioned only when scrolling stops, not on every frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateScanSummaryPosition(view)
            }
        }
    }

    override fun onScreenDidShow() {
        if (needsRefresh) {
            reloadStoreDetails()
        }

        baseActivity?.refreshToolbar()
        // The intro button check runs after any reload has started, so needsRefresh still blocks
        // it until the response arrives.
        updateIntroButton()
        // After a walk-in, queued overlays are shown; otherwise a pending offline scan refreshes
        // scan coins in place.
        if (TypeUtils.isTrue(fromWalkin)) {
            OverlaysManager.getInstance().showPendingOverlays()
        } else if (offlineScanPending) {
            storeDetailsAdapter.updateScanCoins()
            storeDetailsAdapter.notifyDataSetChanged()
            offlineScanPending = false
        }

        logScreenView()
        // Logs the view and re-evaluates the bars on every show, since onScreenDidHide hid the
        // countdown.
        refreshCountdownBonus()
    }

    private fun setupRecyclerView() {
        // Two columns in a vertical staggered grid.
        recyclerView.layoutManager =
                StaggeredGridLayoutManager(BBY_CARD_SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)

        // The adapter receives the location and chain ids known at creation, before any response
        // fills them in.
        storeDetailsAdapter = StoreDetailsAdapter(
                screenGlobals,
                this,
                this,
                recyclerView,
                supportedTileTypes(),
                locationId,
                chainId,
                isOnlineStore,
                requireContext()
        )

        storeDetailsController = CarouselPromoController(
                requireContext(),
                storeDetailsAdapter.scrollTracker,
                screenGlobals.urlHandler.createRouter(),
                storeDetailsAdapter.userEventCoordinator,
                getEventLogger(),
                screenGlobals.redeemedRewardsDatasource,
                screenGlobals.offlineScanManager,
                screenGlobals.videoController,
                screenGlobals.notificationCenter,
                screenGlobals.appPrefs,
                screenGlobals.profileInfo,
                screenGlobals.dialogsManager,
                this
        )
        storeDetailsAdapter.setCarouselPromoController(storeDetailsController)

        recyclerView.adapter = storeDetailsAdapter
        recyclerView.visibility = View.VISIBLE
        // Registers this screen as a list module so the recycler scroll and attach callbacks reach
        // it.
        recyclerView.addModule(this)

        refreshCountdownBonus()
    }

    override fun onOverlayDismissed(spec: OverlaySpec, overlay: AbstractOverlay) {
        // Without a replay request and with replay disabled, the button and store image are hidden
        // for good.
        if (!ftueStateManager.isIntroReplayRequested()) {
            if (!ftueStateManager.isLessonReplayEnabled()) {
                introButton?.visibility = View.GONE
                val imageView = storeImageView ?: return
                imageView.visibility = View.INVISIBLE
                return
            }
        }
        // Otherwise the intro button comes back with the image pop-in so the lesson can be
        // replayed.
        ftueStateManager.setIntroButtonShown(true)
        introButton?.visibility = View.VISIBLE
        animateStoreImagePopIn()
    }

    fun onScreenRefresh() {}

    private fun applyWalkinState() {
        // Coming from a walk-in removes any tooltip, blocks later ones and registers the one-time
        // walk-in observers.
        if (TypeUtils.isTrue(fromWalkin)) {
            mainView.removeView(tooltipView)
            walkinCompleted = true

            tooltipView = null
            tooltipShowing = false

            val tabProps = params
            kicksEarnedCount = tabProps?.get("kicks_earned_count")

            notificationCenter?.addObserver(this, "CHECKMARK_ANIMATION_FINISHED")
            notificationCenter?.addObserver(this, "WALKIN_FINISHED_OFFLINE")
            notificationCenter?.addObserver(this, "WALKIN_FINISHED_WITH_ERROR")
        }
    }

    /**
     * Asks the kicks manager for the widget data of this store.
     */
    private fun requestWidgetData() {
        // Online stores ask for type 4014; physical stores ask for type 4001 only with the grocery
        // widget flag and an SDK location manager.
        if (isOnlineStore) {
            kicksManager?.getWidgetData(4014, chainId)
        } else if (FeatureFlagHelper.isStoreDetailsGroceryOffersWidgetEnabled() &&
                SdkHolder.getClient() != null &&
                SdkHolder.getClient().locationManager != null
        ) {
            val currentLocation = SdkHolder.getClient().locationManager.currentLocation
            val currentLocationId = locationId
            // No id and no location starts a location update; coordinates without an id are stored
            // and used; an id takes precedence.
            if (currentLocationId == null && currentLocation == null) {
                SdkHolder.getClient().locationManager.initiateLocationUpdate(locationListener)
            } else if (currentLocationId == null && currentLocation != null) {
                longitude = currentLocation.longitude
                latitude = currentLocation.latitude
                kicksManager?.getWidgetData(4001, chainId, longitude, latitude, true)
            } else {
                kicksManager?.getWidgetData(4001, currentLocationId, chainId, true)
            }
        }
    }

    /**
     * Holds the screen weakly so a running animation does not keep a destroyed screen alive.
     */
    class ScreenAnimationListener(screen: StoreDetailsScreen) : Animation.AnimationListener {
        private val screenRef: WeakReference<StoreDetailsScreen> = WeakReference(screen)

        override fun onAnimationEnd(animation: Animation) {
            val screen = screenRef.get()
            if (screen != null) {
                screen.onTooltipAnimationEnded()
            }
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationStart(animation: Animation) {
        }
    }

    /**
     * Forwards clicks with the element id for logging; the weak reference means clicks after the
     * screen is gone do nothing.
     */
    class ElementClickListener(screen: StoreDetailsScreen, private val elementId: Int?) : View.OnClickListener {
        private val screenRef: WeakReference<StoreDetailsScreen> = WeakReference(screen)

        override fun onClick(view: View) {
            val screen = screenRef.get()
            if (screen != null) {
                screen.onTooltipClicked(elementId)
            }
        }
    }

    companion object {
        /**
         * Keys under which handleResponse stores the coordinates in the response's client data.
         */
        const val WIDGET_LATITUDE_KEY: String = "WIDGET_LATITUDE"
        const val WIDGET_LONGITUDE_KEY: String = "WIDGET_LONGITUDE"

        const val SHORT_DELAY = 100
        const val LONG_DELAY = 1000

        const val TOOLTIP_FADE_IN_MS = 300
        const val TOOLTIP_INTER_ANIMATION_DELAY = 500
        const val TOOLTIP_ITEM_FADE_MS = 500
        const val TOOLTIP_SEQUENCE_MS = 1900
        const val TOOLTIP_STEP_MS = 1000

        const val MIN_ALPHA = 0.0f
        const val MAX_ALPHA = 1.0f

        /**
         * Scan summary lift in dp, converted to pixels before use.
         */
        const val VIDEO_TRANSLATION = 40
        /**
         * Compared against the chain id to decide whether the scan-limit bar and purchases label
         * apply.
         */
        const val BBY_CHAIN_ID: String = "40560331"
        /**
         * Column count of the staggered grid.
         */
        const val BBY_CARD_SPAN_COUNT = 2

        const val POP_IN_DELAY_MS = 300
        const val FADE_SHORT_ANIM = 200
        const val ICON_FADE_MS = 200
        const val NO_DELAY = 0
        const val TOOLTIP_TEXT_FADE_MS = 500
        const val GLOW_FADE_MS = 200
        const val TEXT_OFFSET_MS = 200
    }
}
