/*
 * Shows one physical store: a fragment screen that builds its layout and toolbar bindings in
 * onCreateView, then wires controllers and LiveData observers onto a
 * PhysicalStoreDetailsScreenViewModel. Store info from the view model drives the promo tiles and
 * the toolbar text. Through a MediatorLiveData it also drives two mutually exclusive footers, a
 * bonus countdown and a scan limit. The footer state lives in local variables captured by nested
 * functions inside setupFooters, and those functions can call back into the view model's refresh.
 * Views must be set up before observers attach, because the observers use the controllers that
 * setupViews creates.
 */
package com.melmetro.app.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.shimmer.ShimmerFrameLayout
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.logging.ImpressionLogTracker
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.viewmodel.ItemViewState
import com.melmetro.app.viewmodel.PhysicalStoreDetailsScreenViewModel
import app.databinding.PhysicalStoreDetailsHeaderBinding
import app.databinding.PhysicalStoreDetailsScreenBinding
import app.overlay6.OverlaysManager

/**
 * This class [PhysicalStoreDetailsScreen] is view representation of a concrete store.
 */
class PhysicalStoreDetailsScreen : AppScreen() {
    private lateinit var screenBinding: PhysicalStoreDetailsScreenBinding
    private lateinit var toolbarBinding: PhysicalStoreDetailsHeaderBinding
    private lateinit var loadingView: ShimmerFrameLayout
    private var locationId: String? = null
    private var chainId: String? = null
    private var fromWalkin = false
    private lateinit var largePromoController: LargePromoController
    private lateinit var scanItemCategoryController: ScanItemCategoryController
    private lateinit var promoCarouselController: PromoCarouselController
    private lateinit var screenViewModel: PhysicalStoreDetailsScreenViewModel
    private var firstShow: Boolean = true
    /**
     * Read once when the screen object is constructed; used only by the scan-limit footer to
     * observe a stored count.
     */
    private var session: AppPreferences = SKApp.getAppComponent().getAppPrefs()

    /**
     * Created on first access, which happens only in addCountdownSource. That access writes to
     * screenBinding, so it must come after the binding is inflated in onCreateView. The view model
     * is scoped to this screen, so it outlives a recreated view.
     */
    private val countdownBonusViewModel by lazy {
        val viewModel = ViewModelProvider(this).get(CountdownBonusViewModel::class.java)
        viewModel.setEventLogger(getEventLogger())
        screenBinding.countdownBonusViewModel = viewModel
        viewModel
    }

    /**
     * Attaches every observer to viewLifecycleOwner, so they stop when the view is destroyed and
     * are attached again on each onCreateView. Must run after setupViews, because the observers
     * call the lateinit controllers it creates.
     */
    fun observeViewModel() {
        screenViewModel.isScreenLoading.observe(viewLifecycleOwner) { isLoading ->
            screenBinding.pullToRefresh.isEnabled = !isLoading
            // Pull-to-refresh is disabled while loading, and its spinner is cleared only when
            // loading ends.
            if (isLoading) {
                loadingView.startShimmer()
            } else {
                loadingView.stopShimmer()
                screenBinding.pullToRefresh.isRefreshing = false
            }
        }
        screenViewModel.kicksInfo.observe(viewLifecycleOwner) { itemViewStates: List<ItemViewState>? ->
            screenBinding.kicksInfo.firstHalfViewModel = null
            screenBinding.kicksInfo.secondHalfViewModel = null
            screenBinding.kicksInfo.fullViewModel = null
            // One params object, with repeatable set, is shared by every button bound below.
            val logParams = ViewLoggable.LogElementParams()
            logParams.repeatable = true
            when (itemViewStates?.size) {
                // Three items fill the two half buttons and the full button in list order; two
                // fill only the halves; one fills only the full button.
                3 -> {
                    screenBinding.kicksInfo.firstHalfViewModel = itemViewStates[0]
                    screenBinding.kicksInfo.secondHalfViewModel = itemViewStates[1]
                    screenBinding.kicksInfo.fullViewModel = itemViewStates[2]
                    screenBinding.kicksInfo.buttonFirstHalf.bindElement(
                        itemViewStates[0].clientRecord,
                        getEventLogger(),
                        logParams,
                    )
                    screenBinding.kicksInfo.buttonSecondHalf.bindElement(
                        itemViewStates[1].clientRecord,
                        getEventLogger(),
                        logParams,
                    )
                    screenBinding.kicksInfo.buttonFull.bindElement(
                        itemViewStates[2].clientRecord,
                        getEventLogger(),
                        logParams,
                    )
                }

                2 -> {
                    screenBinding.kicksInfo.firstHalfViewModel = itemViewStates[0]
                    screenBinding.kicksInfo.secondHalfViewModel = itemViewStates[1]
                    screenBinding.kicksInfo.buttonFirstHalf.bindElement(
                        itemViewStates[0].clientRecord,
                        getEventLogger(),
                        logParams,
                    )
                    screenBinding.kicksInfo.buttonSecondHalf.bindElement(
                        itemViewStates[1].clientRecord,
                        getEventLogger(),
                        logParams,
                    )
                }

                1 -> {
                    screenBinding.kicksInfo.fullViewModel = itemViewStates[0]
                    screenBinding.kicksInfo.buttonFull.bindElement(
                        itemViewStates[0].clientRecord,
                        getEventLogger(),
                        logParams,
                    )
                }
            }
        }
        screenViewModel.categoryInfo.observe(viewLifecycleOwner) { categoryInfo ->
            scanItemCategoryController.updateCategoryInfo(categoryInfo)
        }
        screenViewModel.storeInfo.observe(viewLifecycleOwner) { tileFeedState ->
            largePromoController.bind(tileFeedState.featuredTile)
            promoCarouselController.setTiles(tileFeedState.tiles)
            // Feed text replaces the location_name param set in onCreateView only when the feed
            // reports exhausted; otherwise the toolbar keeps its current text.
            if (tileFeedState.exhausted) {
                toolbarBinding.chainNameText = tileFeedState.subtitle
                toolbarBinding.addressText = tileFeedState.label
            }
        }
        // A MediatorLiveData listens to its sources only while it has an active observer, so this
        // no-op observer keeps the footer logic running for the view's lifetime.
        setupFooters().observe(
            viewLifecycleOwner,
            NoOpBooleanObserver,
        )
        // Watching for changes to the unlocked state so we can refresh the view.
        SKApp.getAppComponent().getScreenGlobals()?.unlockReceiptManager?.let {
            // Checked once, when observers attach; if unlock is not available then, no refresh is
            // wired for this view. Every emission triggers a refresh regardless of its value.
            if (it.isUnlockAvailable()) {
                it.shouldDisplayLockIconAndTileLiveData().observe(viewLifecycleOwner) {
                    screenViewModel.refresh()
                }
            }
        }
    }

    /**
     * Creates the three controllers that observeViewModel relies on. The retry action and
     * pull-to-refresh both reload with true.
     */
    fun setupViews() {
        setToolbarView(toolbarBinding.root)
        screenBinding.onActionClick = View.OnClickListener { onRetryClicked(it) }
        val pullToRefreshView = screenBinding.pullToRefresh
        pullToRefreshView.isEnabled = true
        pullToRefreshView.setOnRefreshListener { onRefreshRequested() }
        this.largePromoController = LargePromoController(this, screenBinding)
        this.scanItemCategoryController = ScanItemCategoryController(
            this,
            screenBinding.categoryIndicator,
            screenBinding.scanItemViewpager,
        )
        this.promoCarouselController =
            PromoCarouselController(this, screenBinding.promoRecyclerView)
        screenBinding.scanAllItems.setOnClickListener { onFooterClicked(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Init the view model in onCreateView() since it has access to the ScreenParams
        this.screenViewModel = ViewModelProvider(this).get(
            PhysicalStoreDetailsScreenViewModel::class.java,
        )
        // Screen params reach the view model before any binding reads from it.
        this.getParams()?.let {
            screenViewModel.updateScreenParams(it)
        }
        screenBinding = PhysicalStoreDetailsScreenBinding.inflate(
            inflater,
            container,
            false,
        )
        screenBinding.lifecycleOwner = viewLifecycleOwner
        screenBinding.physicalStoreViewModel = screenViewModel
        loadingView = screenBinding.shimmerLoadingSection as ShimmerFrameLayout
        // Inflated against the activity toolbar for its layout params but not attached; setupViews
        // hands its root to setToolbarView.
        toolbarBinding = PhysicalStoreDetailsHeaderBinding.inflate(
            inflater,
            baseActivity?.toolbar,
            false,
        )
        toolbarBinding.lifecycleOwner = viewLifecycleOwner
        toolbarBinding.viewModel = screenViewModel
        toolbarBinding.chainNameText = this.getParams()?.get(
            "location_name",
        )
        setupViews()
        observeViewModel()
        return screenBinding.root
    }

    private fun onRefreshRequested() {
        screenViewModel.reload(true)
    }

    private fun onRetryClicked(view: View) {
        screenViewModel.reload(true)
    }

    override fun init(
        screenGlobals: ScreenGlobals,
        params: Map<String, String>?,
    ) {
        // With null params the three fields keep their defaults. from_walkin is true only for the
        // string true in any letter case; an absent or other value gives false.
        params?.let {
            locationId = params["location_id"]
            chainId = params["chain_id"]
            fromWalkin = params["from_walkin"]?.toBoolean() ?: false
        }
        this.getEventLogger().addCoordinator(ImpressionLogTracker(this))
    }

    /**
     * Builds a fresh mediator on each call. The flags below are captured by the nested functions
     * and last as long as the mediator does. Sources are added lazily from store info, and the two
     * added flags stop a second addSource for the same LiveData, which would throw when given a
     * new observer.
     */
    fun setupFooters(): LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var walkinBonusLoaded = false
        var walkinBonusAvailable = false
        // Starts as expired so the countdown footer stays hidden until the expired source reports
        // false.
        var countdownBonusExpired = true
        var countdownBonusAvailable = false
        var bbyScanLimit = false
        var bbySourceAdded = false

        // Starting with hidden state.
        screenBinding.hasScanLimit = false
        screenBinding.hasBonusCountdown = false

        /**
         * Available and not expired
         * Show the footer:
         *  Bonuses are available and have not expired
         */
        fun applyFooterVisibility() {
            // The countdown footer shows only when the walk-in bonus applies and the countdown is
            // both available and not expired. For example, available=true with expired=true keeps
            // it hidden.
            val hasBonusCountdown = walkinBonusAvailable && countdownBonusAvailable && !countdownBonusExpired
            // The scan-limit footer yields to the countdown footer: it shows only when
            // hasBonusCountdown is false and bbyScanLimit is set.
            val hasScanLimit = !hasBonusCountdown && bbyScanLimit

            // set the new value hasScanLimit if it's different from the current one
            if (screenBinding.hasScanLimit != hasScanLimit) {
                screenBinding.hasScanLimit = hasScanLimit
            }

            // Refresh only on a real change of the countdown footer, as the walk-in kicks shown
            // follow the bonus; refresh() can emit new store info, which calls back into this
            // function, so an unconditional refresh would loop.
            if (screenBinding.hasBonusCountdown != hasBonusCountdown) {
                screenBinding.hasBonusCountdown = hasBonusCountdown
                screenViewModel.refresh()
            }
        }

        // Runs at most once per mediator. Afterwards both countdown sources stay attached even if
        // store info later makes the walk-in bonus unavailable; in that case walkinBonusAvailable
        // alone keeps the footer hidden.
        fun addCountdownSource() {
            walkinBonusLoaded = true
            screenBinding.countdownBonusViewModel = countdownBonusViewModel
            addSource(countdownBonusViewModel.availability) { available ->
                countdownBonusAvailable = available == true
                applyFooterVisibility()
            }
            addSource(countdownBonusViewModel.expired) { newExpired ->
                countdownBonusExpired = newExpired == true
                applyFooterVisibility()
            }
            screenBinding.bonusCountdownFooterView.setOnInflateListener { _, _ ->
                // Bind the footer's lifecycle owner once the stub is inflated.
                screenBinding.bonusCountdownFooterView.binding?.lifecycleOwner = viewLifecycleOwner
            }
        }

        // Runs at most once per mediator. It observes a stored count in preferences and feeds both
        // the badge and the section title.
        fun addBbySource() {
            bbySourceAdded = true

            val bbyScanLimitLiveData = session.observeKey<Int>("best_buy_scan_limit")
            addSource(bbyScanLimitLiveData) {
                screenBinding.badgeCount = it

                // A positive count picks the countdown text, zero or below picks the limit-reached
                // text; either can be null when client flags are absent. No count stored yet (the
                // key is written only after a scan) counts as 0, as getBestBuyScanLimit() reads it.
                val title = if ((it ?: 0) > 0) {
                    AppConfig.getClientFlags()?.bbyScanCountdownRiderText
                } else {
                    AppConfig.getClientFlags()?.bbyScanLimitReachedRiderText
                }

                screenBinding.sectionTitle = title

                // The limit has been reached, refresh to show the appropriate scan status.
                if ((it ?: 0) <= 0) {
                    screenViewModel.refresh()
                }
            }
        }

        // Each store info emission recomputes both footer conditions. For example, rows 2 with the
        // walk-in bonus active, or rows 0 with offset 1 and the scan bonus active, each make
        // walkinBonusAvailable true; rows 0 with offset 0 make it false.
        addSource(screenViewModel.storeInfo) {
            walkinBonusAvailable = ((it.rows > 0 &&
                CountdownBonusStore.instance.isWalkinBonusActive()) ||
                (it.offset > 0 && CountdownBonusStore.instance.isScanBonusActive()))
            // Exact string match on the cursor; any other value, including null, leaves the
            // scan-limit footer off.
            bbyScanLimit = it.cursor == "40560331"
            if (walkinBonusAvailable && !walkinBonusLoaded) {
                // Updating the liveData with the countdown timer
                addCountdownSource()
            }
            if (bbyScanLimit && !bbySourceAdded) {
                addBbySource()
            }

            // Runs even when no source was added, so flags that dropped to false hide their
            // footers right away.
            applyFooterVisibility()
        }
    }

    private fun onFooterClicked(view: View) {
        // The current store info's imageUrl is the route target. Before store info arrives it is
        // null and is passed on as is.
        val imageUrl = screenViewModel.storeInfo.value?.imageUrl
        screenGlobals.urlHandler.createRouter().dispatch(
            imageUrl,
            hashMapOf(
                "origin_element" to "336",
            ),
        )
    }

    override fun onScreenDidHide() {
        // Pauses the carousel and the video before the base hide handling.
        promoCarouselController.onScreenDidHide()
        largePromoController.pauseVideo()
        super.onScreenDidHide()
    }

    override fun onScreenDidShow() {
        // One-shot: the flag is cleared so later shows of the same screen do not trigger the
        // overlay again.
        if (fromWalkin) {
            OverlaysManager.getInstance().ensureShowing()
            fromWalkin = false
        }
        promoCarouselController.onScreenDidShow()
        largePromoController.checkPlayback()
        super.onScreenDidShow()
    }

    override fun onFirstVisible() {
        // firstShow limits the initial load to once per screen instance. It uses reload's default
        // argument, unlike pull-to-refresh and retry.
        if (firstShow) {
            firstShow = false
            screenViewModel.reload()
        }
        super.onFirstVisible()
    }

    private object NoOpBooleanObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean) { // noop
        }
    }
}
