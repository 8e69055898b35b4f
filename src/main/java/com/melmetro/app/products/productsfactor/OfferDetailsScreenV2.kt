/*
 * Shows offer details through OfferDetailsViewModel in Compose and routes its taps to the scan,
 * receipt, video-bonus and store-picker flows. init reads an offer bundle id or a product family
 * id from the screen params and passes it to the view model. onCreateView then starts copying each
 * UI state's title to the screen, registers for notification-center events and gives the view
 * model the event logger. Notifications update the view model, and a matching barcode scan sets
 * pendingScanResult. onScreenDidShow consumes that flag once by running onTileAction, waiting
 * first for any showing overlay to be dismissed, and onDestroy drops every observer registration.
 */
package com.melmetro.app.products.productsfactor

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.offerdetails.SingleImageCaptureScreen
import com.melmetro.app.activities.MultiScreenActivity
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.ScanClickUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.video.VideoBonusKicksDialogFragment
import com.melmetro.app.widget.SKTextView
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.sheetBackground
import com.melmetro.productdetail.OfferDetailsScreenState
import com.melmetro.productdetail.OfferDetailsViewInternal
import com.melmetro.productdetail.SingleImageCaptureTutorial
import offer.OfferDetails
import app.offer.ScanState
import app.offers.isDiscountApplicable
import app.location2.LocationAvailableDialog
import analytics.EventData
import dagger.hilt.android.AndroidEntryPoint
import app.overlay6.OverlaysManager
import app.overlay9.ServiceLocator
import app.overlay.PostScanNotificationOverlay
import app.telrito.ReceiptLockOverlay
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Hosts the Compose content from the base class and is itself the observer that
 * registerNotifications and showVideoBonusDialog register.
 */
@AndroidEntryPoint
internal class OfferDetailsScreenV2: OfferDetailsScreenComponentBase(), INotificationObserver {
    // ------------------------------------------------------------------------
    // Dependencies
    // ------------------------------------------------------------------------

    @Inject
    lateinit var notificationCenter: NotificationCenter
    
    /**
     * Kept so showVideoBonusDialog does not build a second dialog while the previous one is still
     * visible.
     */
    private var videoBonusKicksDialog: VideoBonusKicksDialogFragment? = null
    
    /**
     * Set by a same-family scan notification and cleared in onScreenDidShow, so the follow-up tile
     * action waits until this screen is shown again and runs once per scan.
     */
    private var pendingScanResult = false
    
    /**
     * Handle to the title collector, so a recreated view cancels the old collector instead of
     * running two at once.
     */
    private var titleJob: Job? = null
    
    private val tag: String = "OfferDetailsScreenV2"
    
    private val viewModel: OfferDetailsViewModel by viewModels()
    
    /**
     * Click listeners and the location picker get this weak reference instead of the screen
     * itself.
     */
    private val screenRef = WeakReference<AppScreen>(this)
    
    /**
     * Built on first access and then reused by the scan, receipt-scan and location-picker
     * listeners.
     */
    private val urlDispatcher by lazy { getScreenGlobals().urlHandler.createRouter() }
    
    /**
     * Every scan or receipt flow started from this screen goes through runWithAgeVerification on
     * this controller, which is built on first use.
     */
    private val ageVerificationController by lazy {
        AgeVerificationController(
            getScreenGlobals().homeController,
            getScreenGlobals().preferences,
            getScreenGlobals().notificationCenter,
            getScreenGlobals().dialogsManager,
            this
        )
    }
    
    override val content: @Composable () -> Unit = {
        MelmetroTheme {
            OfferDetailsView()
        }
    }
    
    // ------------------------------------------------------------------------
    // Notification Observer impl
    // ------------------------------------------------------------------------
    
    public override fun onNotification(
        event: String?,
        eventData: HashMap<String, Any>?
    ) {
        // A null event is ignored, and an event with no matching branch below does nothing.
        if (event == null) {
            return
        }
        when (event) {
            "eventPostScanNotificationUpdated" -> {
                viewModel.updateTileState()
            }
            "EventReceiptScanUploaded" -> {
                viewModel.handleReceiptScanCompleted()
            }
            "EventVideoBonusKicksCompleted" -> {
                viewModel.handleVideoCompleted()
                // The completion observer is added each time the video dialog opens, so removing
                // it here means one completion is handled per dialog.
                notificationCenter.removeObserver(this, "EventVideoBonusKicksCompleted")
            }
            "ScanBCSucceeded" -> {
                // tileInfo is null when eventData or the scanTileInfo key is missing, and
                // isSameProductFamily decides whether a null or foreign tile counts.
                val tileInfo = eventData?.get("scanTileInfo") as TileInfoV2?
                if (viewModel.isSameProductFamily(tileInfo)) {
                    viewModel.handleScanSucceeded(tileInfo)
                    // the scan unlocks the offer's shelf photo, if it has one still to take: ask for it
                    if (viewModel.isOfferEligible()) {
                        viewModel.handleSingleImageCaptureDialog()
                    }
                    pendingScanResult = true
                }
            }
        }
    }
    
    // ------------------------------------------------------------------------
    // Composable view
    // ------------------------------------------------------------------------
    
    @SuppressLint("UnusedMaterial3ScaffoldPaddingParameter")
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    internal fun OfferDetailsView(
        model: OfferDetailsViewModel = viewModel(),
    ) {
        // Each new uiState value recomposes the view, so the click bindings and the tutorial sheet
        // follow the latest state.
        val uiState by model.uiState.collectAsState()

        // Reassigns the onClick lambdas on the state's sub-objects on every recomposition.
        handleClickEvent(uiState)

        // With skipPartiallyExpanded the sheet opens fully expanded instead of stopping halfway.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        Scaffold {
            // onScanClick is picked at composition: while postScanNotificationState is
            // ScanState.Scheduled it runs onTileAction, which marks the notification as seen, and
            // otherwise onTileClick, which starts the age-gated scan. The video and report taps
            // both report the product as unavailable, and the title and URL taps both load the
            // given bundle.
            OfferDetailsViewInternal(
                uiState,
                // the receipt row's locked tap and its tap, as the older screen's receipt tile joins them
                onBackClick = { showScanOverlay() },
                onPhotoClick = { showStoreOrReceiptAction() },
                onScanClick = if (uiState.postScanNotificationState is ScanState.Scheduled) ({ onTileAction() }) else ({ onTileClick() }),
                onVideoClick = { onOfferRefresh() },
                onTitleClick = { bundleId -> onReceiptRefresh(bundleId) },
                onReportClick = { onOfferRefresh() },
                onUrlClick = { bundleId -> onOfferAction(bundleId) },
                onTooltipClick = { onDetailsAction() },
            )
            // Dismissing the sheet and finishing the tutorial both go to onUserCloseTutorial, so
            // the view model owns the showTutorial flag.
            if (uiState.showTutorial) {
                ModalBottomSheet(
                    onDismissRequest = { model.onUserCloseTutorial() },
                    sheetState = sheetState,
                    containerColor = MaterialTheme.colors.sheetBackground,
                ) {
                    SingleImageCaptureTutorial(onFinished = { model.onUserCloseTutorial() })
                }
            }
        }
    }
    
    // ------------------------------------------------------------------------
    // Screen lifecycle
    // ------------------------------------------------------------------------
    
    override fun init(
        screenGlobals: ScreenGlobals,
        params: Map<String, String>?
    ) {
        // Waits until the lifecycle is at least STARTED. A bundle id takes precedence over a
        // product family id, and when neither param is present nothing is loaded.
        lifecycleScope.launchWhenStarted {
            val offerBundleId = params?.get(OFFER_BUNDLE_ID_KEY)
            if (offerBundleId != null) {
                showOfferBundle(offerBundleId)
            } else {
                params?.get(PRODUCT_FAMILY_ID_KEY)?.let { showProductFamily(it) }
            }
        }
    }
  
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title follows every emitted UI state until the view is next created or the lifecycle scope ends.
        titleJob?.cancel()
        // collect does not finish by itself, so this job lives until it is cancelled here or the
        // lifecycle scope ends. A null title or null data shows as an empty title.
        titleJob = lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                setScreenTitle(state.data?.title ?: "")
            }
        }
        
        // The toolbar and the registrations are set up on every view creation, before super builds
        // the view.
        configureToolbar()
        
        registerNotifications()
        
        viewModel.eventLogger = getEventLogger()
        
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    
    // as the older details screen: no notification reaches a screen once destroyed (a scan counts once)
    override fun onDestroy() {
        // Removes every event this screen observes in one call, including a video-completion
        // registration that is still pending.
        notificationCenter.removeObserver(this)
        super.onDestroy()
    }
    
    override fun onScreenDidShow() {
        super.onScreenDidShow()
        
        // Rechecks the scan state on every show, then removes any SingleImageCaptureScreen
        // instances left in the activity's stack.
        viewModel.checkScanCompletedState()
        
        (getBaseActivity() as? MultiScreenActivity)?.removeScreensOfClass(SingleImageCaptureScreen::class.java)
        
        // Example: a matching scan arrives while the camera is on top, so the flag is true. When
        // this screen shows, the flag is cleared first so a later show does not repeat the action.
        // If an overlay is showing, a listener waits for its dismissal, removes itself and runs
        // onTileAction once.
        if (pendingScanResult) {
            pendingScanResult = false
            val overlaysManager = OverlaysManager.getInstance()
            if (overlaysManager != null && overlaysManager.getCurrentOverlay() != null) {
                if (!overlaysManager.getCurrentOverlay().isShowing) {
                    onTileAction()
                } else {
                    overlaysManager.addOverlayListener(object : OverlaysManager.OverlayListener {
                        override fun onOverlayDismissed() {
                            overlaysManager.removeOverlayListener(this)
                            onTileAction()
                        }
                    })
                }
            } else {
                // With no overlays manager or no current overlay, the action runs at once.
                onTileAction()
            }
        }
    }
    
    private fun configureToolbar() {
        getBaseActivity()?.refreshToolbar()
        // Expects the activity's toolbar to hold an SKTextView with this id, and limits the title
        // to one line truncated at the end.
        val toolbarTitle = getBaseActivity()?.findViewById<View>(R.id.tool_bar_title) as SKTextView
        toolbarTitle.setEllipsize(TextUtils.TruncateAt.END)
        toolbarTitle.setMaxLines(1)
    }
    
    private fun retryLoad() {
        // Feeds the view model's current offer id and bundle id back to it, offer id first.
        viewModel.updateOfferId(viewModel.offerId)
        viewModel.updateBundleId(viewModel.bundleId)
    }
    
    private fun showVideoBonusDialog() {
        // The product tap is logged even when the conditions below keep the dialog from opening.
        viewModel.logProductTapped()

        val dialog = videoBonusKicksDialog
        // The dialog opens only when none is visible, the client flag enableImageRecognitionScans
        // is true and the offer's discount is applicable.
        if ((dialog == null || !dialog.isVisible) &&
            TypeUtils.isTrue(AppConfig.getClientFlags().enableImageRecognitionScans) &&
            viewModel.offerDetails.isDiscountApplicable()
        ) {
            videoBonusKicksDialog = VideoBonusKicksDialogFragment()
            val tileInfo = viewModel.createTileInfo()
            // Registered before the dialog is shown, so a completion event is never missed.
            // onNotification removes this registration again.
            notificationCenter.addObserver(this, "EventVideoBonusKicksCompleted", false)
            val activity = getBaseActivity()
            if (activity != null) {
                videoBonusKicksDialog?.initialize(getScreenGlobals(), getScreenGlobals().dialogsManager, getEventLogger(), tileInfo)
                activity.showDialogFragment(videoBonusKicksDialog)
            } else {
                // Without an activity the dialog is not shown and the user gets a refresh-error
                // toast instead.
                Toast.makeText(getContext(), R.string.refresh_error, Toast.LENGTH_LONG).show()
            }
        }
    }
    
    // Binds the click handlers of the current UI state to the screen actions
    @Composable
    private fun handleClickEvent(
        detailUiState: OfferDetailsScreenState
    ) {
        // Null sub-states are skipped by the safe calls. The capture handler passes the data from
        // the state captured at this composition.
        detailUiState.scanState?.onClick = { onTileClick() }
        detailUiState.singleImageCaptureState?.onClick = { openSingleImageCapture(detailUiState.data) }
        detailUiState.videoState?.onClick = { onTileAction() }
    }
    
    private fun showScanOverlay() {
        val scanOverlaySpec = OverlaySpec()
        // The overlay type is the name ServiceLocator maps to ReceiptLockOverlay. After showing
        // it, action code 7 and an impression are logged.
        scanOverlaySpec.overlayType = ServiceLocator.getInstance().getNameForClass(ReceiptLockOverlay::class.java)
        OverlaysManager.getInstance().show(scanOverlaySpec)
        
        trackAction(7)
        trackImpression()
    }
    
    private fun showTileOverlay() {
        val postScanNotificationOverlaySpec = OverlaySpec()
        postScanNotificationOverlaySpec.overlayType =
            ServiceLocator.getInstance().getNameForClass(PostScanNotificationOverlay::class.java)
        // The view model fills in the spec's remaining fields before the manager shows it.
        viewModel.fillOverlaySpec(postScanNotificationOverlaySpec)
        OverlaysManager.getInstance().show(postScanNotificationOverlaySpec)
    }
    
    private fun onCloseRequested() {
        viewModel.onUserCloseTutorial()
    }
    
    private fun onOfferRefresh() {
        viewModel.reportProductUnavailability()
    }
    
    private fun onReceiptRefresh(bundleId: String) {
        showOfferBundle(bundleId)
    }
    
    private fun onOfferAction(bundleId: String) {
        showOfferBundle(bundleId)
    }
    
    private fun onDetailsAction() {
        viewModel.showTutorialState()
    }
    
    /**
     * Loading a bundle clears the offer id, and showProductFamily does the reverse, so these two
     * paths never leave both ids set.
     */
    private fun showOfferBundle(offerBundleId: String) {
        viewModel.updateBundleId(offerBundleId)
        viewModel.updateOfferId(null)
    }
    
    private fun showProductFamily(productFamilyId: String) {
        viewModel.updateBundleId(null)
        viewModel.updateOfferId(productFamilyId)
    }
    
    private fun setScreenTitle(title: String) {
        // Titles emitted while the screen is stopped are applied once it starts again.
        lifecycleScope.launchWhenStarted {
            setAppScreenTitle(title)
        }
    }
    
    private fun onTileAction() {
        // Reads the current state value directly, so it acts on the latest state even when called
        // from a stale lambda.
        if (viewModel.uiState.value.postScanNotificationState is ScanState.Scheduled) {
            viewModel.markPostScanNotified()
            viewModel.updateTileState()
        } else {
            showVideoBonusDialog()
        }
    }
    
    private fun onTileClick() {
        val tileInfo = viewModel.offerDetails.toTileInfo()
        // The converted tile gets position -1, and the same value is passed to the listener as its
        // position.
        tileInfo.dataPos = -1
        viewModel.logTileClick()

        viewModel.logProductTapped()

        val goToScanClickListener = ScanClickUtils.GoToScanClickListener(
            screenRef, getScreenGlobals().locationRepository2, tileInfo, WeakReference(
                urlDispatcher
            ), tileInfo.dataPos
        )
        // A new View built from the context is passed as the click target, so no on-screen view is
        // needed.
        ageVerificationController.runWithAgeVerification(tileInfo, View(getContext()), goToScanClickListener, null)
    }
    
    /**
     * For example, locationIds null or empty leads to the receipt-scan listener at position 0.
     * Otherwise the store picker uses locationClickListener to choose between a receipt scan and
     * store details.
     */
    private fun showStoreOrReceiptAction() {
        val tileInfo = viewModel.offerDetails.toTileInfo()

        viewModel.logTileTapAction()
        
        val brandScanClickListener: View.OnClickListener
        if (!viewModel.offerDetails.locationIds.isNullOrEmpty()) {
            val availableStoreOnClickListener = ScanClickUtils.AvailableStoreOnClickListener(
                locationClickListener, screenRef,
                getScreenGlobals().locationRepository2,
                getScreenGlobals().distanceCalculator,
                getScreenGlobals().notificationCenter,
                getScreenGlobals().accountController,
                tileInfo,
                tileInfo.dataPos,
                true
            )
            brandScanClickListener = availableStoreOnClickListener
        } else {
            val goToReceiptScanClickListener =
                ScanClickUtils.GoToReceiptScanClickListener(
                tileInfo,
                0,
                screenRef,
                WeakReference(getScreenGlobals().locationRepository2),
                WeakReference(urlDispatcher)
            )
            brandScanClickListener = goToReceiptScanClickListener
        }
        // Uses this screen's root view as the click target.
        ageVerificationController.runWithAgeVerification(tileInfo, view, brandScanClickListener, null)
    }

    // Strings starting with a digit are resolved by TileUtils, anything else is parsed as JSON
    private fun parseTileInfo(tileInfoString: String?): TileInfoV2? {
        // A null input gives a null firstChar and goes to fromJson. An empty string makes get(0)
        // throw StringIndexOutOfBoundsException before either branch runs.
        val firstChar = tileInfoString?.get(0)
        return if (firstChar != null && Character.isDigit(firstChar)) {
            TileUtils.takeCachedTile(tileInfoString)
        } else {
            TileInfoV2.fromJson(
                tileInfoString,
                true
            )
        }
    }
    
    /**
     * Runs on each onCreateView. The video-completion event is registered separately, only while
     * its dialog is open.
     */
    private fun registerNotifications() {
        notificationCenter.addObserver(this, "ScanBCSucceeded")
        notificationCenter.addObserver(this, "EventReceiptScanUploaded")
        notificationCenter.addObserver(this, "eventPostScanNotificationUpdated")
    }
    
    private fun openSingleImageCapture(productFamilyDetailResult: OfferDetails?) {
        // The capture screen gets the product family id, or an empty string when it is null.
        productFamilyDetailResult?.let {
            val screenParams = mapOf(
                PRODUCT_FAMILY_ID_KEY to it.productFamilyId.orEmpty()
            )
            goToScreen(SingleImageCaptureScreen::class.java, screenParams)
        }
        // Runs whether or not details exist, so with null details this screen just closes.
        popScreen()
    }
    
    private fun trackAction(actionCode: Int) {
        // Every event from this screen is tagged with screen code 173. trackAction varies only the
        // action code, and trackImpression logs a fixed event.
        val eventData = EventData(396, actionCode)
        eventData.setScreen(173)
        
        getEventLogger().logEvent(eventData)
    }
    
    private fun trackImpression() {
        val eventData = EventData(398, 3)
        eventData.setScreen(173)
        
        getEventLogger().logEvent(eventData)
    }
    
    /**
     * When availableHours is true it launches a receipt scan for the picked chain and location,
     * and otherwise it opens that location's store details. screenRef.get() can yield null once
     * the screen is gone.
     */
    val locationClickListener: LocationAvailableDialog.LocationPickListener =
        LocationAvailableDialog.LocationPickListener { availableHours, basicLocationInfo, offerTextTitle, offerId, numberCount ->
            if (availableHours) {
                ScanBarcodeTileConfigurator.launchReceiptScan(
                    screenRef.get(),
                    urlDispatcher,
                    numberCount,
                    basicLocationInfo.chainId,
                    basicLocationInfo.locationId,
                    offerTextTitle,
                    offerId,
                    198
                )
            } else {
                ScanBarcodeTileConfigurator.openStoreDetails(
                    screenRef,
                    getScreenGlobals().locationRepository2,
                    basicLocationInfo.locationId,
                    194
                )
            }
        }
    
    /**
     * These are the param keys init reads and openSingleImageCapture writes.
     */
    companion object {
        const val PRODUCT_FAMILY_ID_KEY = "product_family_id"
        const val OFFER_BUNDLE_ID_KEY = "offer_bundle_id"
        const val TILE_INFO_KEY = "tile_info"
        const val SHOW_SINGLE_IMAGE_CAPTURE_REWARD_ANIMATION_KEY = "show_single_image_capture_reward_animation"
    }
}
