/*
 * Runs a barcode scan screen for one product offer. It reads the offer and store from the params
 * given to init, shows the offer tile, checks camera permission, and sends each barcode that
 * BelritraController emits to OfflineScanManager. Results come back as NotificationCenter events,
 * and onNotification turns them into analytics, error toasts, a success broadcast and a refresh,
 * then re-enables scanning after a delay. init must run before createScreen, and setupPermissions
 * before buildAnimators. needsRefresh, scanStatusCode and lastScanTimestamp carry state between
 * callbacks so that onResumeRefresh and onScreenDidShow can replay an error, evict feeds or reload
 * after a long absence.
 */
package com.melmetro.app.products

import app.analytics.AnalyticsTracker
import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import network.ApiResponse2
import analytics.EventData
import com.newrelic.agent.android.NewRelic
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.account.UserAccount
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.CrashlyticsLogger
import com.melmetro.app.application.DeviceInfo
import com.melmetro.app.application.ScreenDrawTracker
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.ProductsScanV2Response
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.products.scanning.ScanScreenViewModel
import com.melmetro.app.products.scanning.BelritraController
import com.melmetro.app.activities.MultiScreenActivity
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.MyAppGlideModule
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.util.ScanClickUtils
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.widget.SKButton
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.logging.Area
import com.melmetro.logging.LoggerManager
import dagger.hilt.android.AndroidEntryPoint
import app.location2.LocationRepository2
import location.LocationInfo2
import app.scanning.OfflineScanManager
import app.overlay.OverlayListener
import app.overlay6.AbstractOverlay
import app.device.PermissionsRequestController
import app.feed.decoration.TileViewHolder

import java.lang.ref.WeakReference
import java.util.regex.Pattern

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ScanScreen : HiltScreen(), INotificationObserver {

    val screenTag = "ScanScreen"

    /**
     * Sent as "location_name" when opening store details and logged as "chain_name". Filled only
     * from the "chain_name" param in init.
     */
    private var chainName: String? = null

    /**
     * Current location. It starts from the "location_id" param and is overwritten by
     * response.updatedLocationId after a successful scan, so later scans and store-details
     * navigation use the updated value.
     */
    private var locationId: String? = null

    /**
     * Any pending callbacks and messages on this handler are removed in onDestroy.
     */
    private val mainHandler = Handler()

    private var chainId: String? = null

    private var productFamilyName: String? = null

    /**
     * Taken from screenGlobals.offlineScanManager in init. Until init runs it stays null, and the
     * safe calls make scans and cancellation silently do nothing.
     */
    private var barcodeScanner: OfflineScanManager? = null

    /**
     * Created lazily on the first scan and reused with show() on later scans. It is handed to the
     * scanner with each request and dismissed in onDestroy.
     */
    var validatingDialog: ProgressDialog? = null

    private var productImageView: ImageView? = null

    /**
     * Kept as text from the params. onResumeRefresh parses it with toInt only when it is not empty
     * and passes it to the age check.
     */
    private var minimumAgeForKicks: String? = null
    /**
     * Time of the last scan, recorded when the screen hides. -1 means no scan was recorded. For
     * example, hiding at 10,000 ms and resuming at 35,000 ms gives 25,000 ms, which is at least
     * RESCAN_THRESHOLD_MILLIS, so onResumeRefresh refreshes instead of rechecking age.
     */
    private var lastScanTimestamp: Long = -1

    private var irProductImageView: ImageView? = null

    @Inject
    lateinit var locationInfo: LocationInfo2
    private var offerPreviewImageUrl: String? = null
    private var offerLargeImageUrl: String? = null
    private var offerDescription: String? = null
    private var numKicks: String? = null
    /**
     * String forms of numeric and boolean params. bindScanTile converts them with toInt and
     * toBoolean when it builds the tile.
     */
    private var receiptKicksAvailable: String? = null
    private var receiptScanCompleted: String? = null
    private var countdownBonusScanMultiplier: Double? = null
    private var scanTileConfigurator: ScanBarcodeTileConfigurator? = null
    private var barcodeInfoLayout: ViewGroup? = null
    private var irInfoLayout: ViewGroup? = null
    private var irSkipButton: SKButton? = null
    private var bottomContainer: ViewGroup? = null
    /**
     * Set only after startCameraScan completes without a RuntimeException. While false,
     * onResumeRefresh retries camera setup whenever the permission turns out to be granted.
     */
    private var cameraSetupDone: Boolean = false
    private lateinit var mainView: RelativeLayout
    /**
     * Last scan error status still to be shown. 0 means none and -1 means camera setup threw.
     * onResumeRefresh replays any non-zero value through onScanStatusError, and dismissing the
     * error overlay resets it to 0.
     */
    private var scanStatusCode: Int = 0
    /**
     * Keeps the original "location_id" param, while locationId may later be replaced by the
     * server's updated id.
     */
    private var locationIdParam: String? = null
    private var cameraPermissionHelper: PermissionsRequestController? = null
    private lateinit var dialogsManager: DialogsManager
    private lateinit var notificationCenter: NotificationCenter
    private var userAccount: UserAccount? = null
    private var screenRouter: DeviceInfo? = null
    private var urlOpener: DeepLinkRouter? = null
    private var overlayActive: Boolean = false
    private lateinit var alertViewFactory: DialogsManager
    /**
     * True when the camera permission was missing at view creation. onResumeRefresh then issues
     * the permission request once and clears the flag.
     */
    private var cameraPermissionPending: Boolean = false
    private var productFamilyId: String? = null
    private var accountManager: AgeVerificationController? = null
    private lateinit var appPrefs: AppPreferences
    /**
     * Set when the success animation reports a see-more tap. The next successful scan opens this
     * URL instead of broadcasting DONE_SCANNING_BARCODES_EVENT, then clears it.
     */
    private var seeMoreScansUrl: String? = null
    /**
     * Marks that cached feeds are stale. onScreenDidShow clears it and evicts the feed caches
     * once.
     */
    private var needsRefresh: Boolean = false

    /**
     * Animators built by buildAnimators and started together by startAnimators. Each one drives
     * one property of the scan layouts.
     */
    private var heightAnimator: ValueAnimator? = null
    private var resultRevealAnimator: ValueAnimator? = null
    private var infoFadeOutAnimator: ValueAnimator? = null
    private var translationAnimator: ValueAnimator? = null
    private var skipFadeAnimator: ValueAnimator? = null
    private var scanLineAnimator: ValueAnimator? = null
    private var finalAnimator: ValueAnimator? = null
    /**
     * Only ended and cleared in onDestroy. None of the animator helpers touch it.
     */
    private var pendingAnimator: ValueAnimator? = null

    private var tileConfigProvider: LocationRepository2? = null

    @Inject
    lateinit var belritraController: BelritraController

    private val viewModel: ScanScreenViewModel by viewModels()

    /**
     * Starts collecting scanned barcodes once the screen reaches CREATED. Each non-null emission
     * goes to handleScanResult. The same flow's value is read again later for the analytics UPC,
     * so it also holds the most recent scan.
     */
    init {
        lifecycleScope.launchWhenCreated {
            belritraController.scannedBarcodeFlow.collect { scan ->
                if (scan != null) {
                    handleScanResult(scan.stringValue, scan.imageData)
                }
            }
        }
    }

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // init fills productFamilyId from params before the screen is created. A null here means
        // no product info was passed, so the draw-timing event is cancelled instead of recorded.
        if (productFamilyId == null) {
            Log.e(
                ScanScreen::class.java.name,
                "ARGS WERE NULL and we didn't have any product info in the bundle"
            )
            ScreenDrawTracker.cancelEvent(1021)
        }
        // The order below matters. bindViews must find the layouts before setupPermissions binds
        // the denied-camera view, and setupPermissions sets topInsetPx before startCameraScan
        // builds the animators that read it.
        mainView = inflater.inflate(R.layout.scan_screen, null, false) as RelativeLayout
        productImageView = mainView.findViewById(R.id.product_image)
        bindViews()
        setupPermissions()
        bindScanTile()
        if (hasCameraPermission()) {
            startCameraScan()
        }
        // Recorded after the camera attempt so that onResumeRefresh knows to request the
        // permission on the first resume.
        cameraPermissionPending = !PermissionsRequestController.isPermissionGranted(
            Manifest.permission.CAMERA, mainView.context
        )
        return mainView
    }

    /**
     * Returns false when the screen is detached and has no context, so camera setup is skipped
     * rather than failing.
     */
    fun hasCameraPermission(): Boolean {
        val ctx = context
        return ctx != null &&
                PermissionsRequestController.isPermissionGranted(
                    Manifest.permission.CAMERA,
                    ctx
                )
    }

    /**
     * All three offer fields must be present. Without them bindScanTile leaves the tile unbound.
     */
    fun hasProductInfo(): Boolean {
        return offerDescription != null &&
                offerPreviewImageUrl != null &&
                numKicks != null
    }

    /**
     * Evicts cached responses for the location feed and store details endpoints, so that the next
     * load fetches them again.
     */
    private fun reloadFeeds() {
        RetrofitUtils.evictCacheMatching("/v1/locations/get_cpg_location_feed")
        RetrofitUtils.evictCacheMatching("/v1/locations/get_store_details")
    }

    /**
     * Shows the validating dialog, picks out the UPC, and sends one scan request. The result is
     * not returned here; it arrives later as one of the scanBarcode* notifications that init
     * subscribed to. The session scan count goes up even when barcode is null.
     */
    private fun handleScanResult(barcode: String?, scanImage: ByteArray?) {
        if (barcode != null) {
            // The "Scan" trace is stopped when the scanBarcodeResponseCompleted notification
            // arrives.
            AnalyticsTracker.newRelic.startTrace("Scan")
            if (validatingDialog == null) {
                validatingDialog = ProgressDialog.show(
                    context, "",
                    getString(R.string.scan_screen_validating_scan_message)
                )
            } else {
                validatingDialog!!.show()
            }
            var productUpc: String? = barcode
            // When enabled, the first pattern that both matches and has a capture group supplies
            // the UPC from group 1. For example, the pattern ^0(\d{12})$ on "0123456789012" gives
            // "123456789012". If no pattern matches, the raw barcode is sent unchanged.
            val handleRegexMatch: Boolean = AppConfig.getFlags().handleRegexMatchForBarcodes
            if (handleRegexMatch && AppConfig.getFlags().regexBarcodeMatchList != null) {
                for (regex in AppConfig.getFlags().regexBarcodeMatchList) {
                    val p = Pattern.compile(regex)
                    val matcher = p.matcher(barcode)
                    if (matcher.find() && matcher.groupCount() >= 1) {
                        productUpc = matcher.group(1)
                        break
                    }

                }
            }
            // The request is scoped to this screen's single product family, with the current
            // location and chain.
            barcodeScanner?.scanBarcode(
                productUpc,
                scanImage,
                ArrayList(listOf(productFamilyId)),
                null,
                locationId,
                chainId,
                screenRouter,
                validatingDialog,
                getScreenGlobals().profileInfo,
                getScreenGlobals().appPrefs
            )
        }
        viewModel
            .incrementSessionScanCount()
    }

    /**
     * Removes any StoreDetailsScreen instances already open before pushing a new one, so going
     * back does not lead to a duplicate store page.
     */
    private fun openStoreDetails() {
        (getBaseActivity() as? MultiScreenActivity)?.removeScreensOfClass(StoreDetailsScreen::class.java)
        val params = mutableMapOf<String, String?>(
            "location_id" to locationId,
            "location_name" to chainName,
            "chain_id" to chainId,
            "is_online_store" to "0"
        )
        goToScreen(StoreDetailsScreen::class.java, params.toMap())
    }

    /**
     * Looks up the barcode and IR info layouts, the bottom container and the skip button, which
     * the animators and visibility toggles use. It also binds click logging for the skip button,
     * tagged with the product family id.
     */
    fun bindViews() {
        val root = mainView
        barcodeInfoLayout = root.findViewById(R.id.scan_screen_barcode_info_layout)
        bottomContainer = root.findViewById(R.id.scan_screen_bottom_container)

        irInfoLayout = root.findViewById(R.id.scan_screen_ir_info_layout)
        irProductImageView = irInfoLayout?.findViewById(R.id.scan_ir_info_product_image)

        irSkipButton = bottomContainer?.findViewById(R.id.scan_screen_ir_skip_butt)
        val logRecord = EventData(32, 4)
        logRecord.setProductFamilyId(productFamilyId)
        val logParams = ViewLoggable.LogElementParams()
        logParams.trackingEnabled = true
        irSkipButton?.bindElement(logRecord, getEventLogger(), logParams)
    }

    fun applyScanTitle() {
        setAppScreenTitle(R.string.scan_screen_title)
    }

    /**
     * Detaches the listeners from any previous animator set, so their start and end callbacks no
     * longer change visibility. It then builds fresh animators from each view's current value and
     * starts them all. Timeline: infoFadeOut runs 0–300 ms, resultReveal starts at 300 ms and ends
     * at 600 ms, and the height, translation, skip-fade and scan-line animators run 0–600 ms.
     */
    fun buildAnimators() {
        removeAnimatorListeners()
        // Shrinks or grows the bottom container from its current height to CAMERA_OFFSET_DP
        // converted to pixels. A container with no height yet starts from 0.
        heightAnimator = ValueAnimator.ofInt(
            bottomContainer?.height ?: 0,
            dpToPx(CAMERA_OFFSET_DP)
        ).apply {
            addUpdateListener { anim ->
                bottomContainer?.layoutParams?.height = anim.animatedValue as Int
            }
            duration = FADE_DURATION_LONG_MILLIS.toLong()
            interpolator = androidx.interpolator.view.animation.FastOutLinearInInterpolator()
            startDelay = 0L
        }
        // Fades the barcode info layout up to full opacity. Its start callback makes barcode info
        // the visible layout in place of the IR info.
        resultRevealAnimator = ValueAnimator.ofFloat(barcodeInfoLayout?.alpha ?: 1f, 1f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    irInfoLayout?.visibility = View.GONE
                    barcodeInfoLayout?.visibility = View.VISIBLE
                }
            })
            addUpdateListener { anim ->
                barcodeInfoLayout?.alpha = anim.animatedValue as Float
            }
            duration = FADE_DURATION_SHORT_MILLIS.toLong()
            interpolator = androidx.interpolator.view.animation.FastOutLinearInInterpolator()
            startDelay = FADE_DURATION_SHORT_MILLIS.toLong()
        }
        // Fades the IR info layout out. It shows IR info and hides barcode info when it starts,
        // then swaps them back when it ends, so the barcode layout is the one left visible.
        infoFadeOutAnimator = ValueAnimator.ofFloat(irInfoLayout?.alpha ?: 1f, 0f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    irInfoLayout?.visibility = View.GONE
                    barcodeInfoLayout?.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    irInfoLayout?.visibility = View.VISIBLE
                    barcodeInfoLayout?.visibility = View.GONE
                }
            })
            addUpdateListener { anim ->
                irInfoLayout?.alpha = anim.animatedValue as Float
            }
            duration = FADE_DURATION_SHORT_MILLIS.toLong()
            interpolator = androidx.interpolator.view.animation.FastOutLinearInInterpolator()
            startDelay = 0L
        }
        // Moves both info layouts from the IR layout's current vertical offset back to 0, which
        // keeps them aligned during the transition.
        translationAnimator = ValueAnimator.ofFloat(irInfoLayout?.translationY ?: 0f, 0f).apply {
            addUpdateListener { anim ->
                barcodeInfoLayout?.translationY = anim.animatedValue as Float
                irInfoLayout?.translationY = anim.animatedValue as Float
            }
            duration = FADE_DURATION_LONG_MILLIS.toLong()
            interpolator = androidx.interpolator.view.animation.FastOutLinearInInterpolator()
            startDelay = 0L
        }
        // Fades the skip button out from its current alpha. At the end it is set to GONE with
        // alpha 0, so it no longer takes touches.
        skipFadeAnimator = ValueAnimator.ofFloat(irSkipButton?.alpha ?: 0f, 0f).apply {
            addUpdateListener { anim ->
                irSkipButton?.alpha = anim.animatedValue as Float
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    irSkipButton?.visibility = View.GONE
                    irSkipButton?.alpha = 0f
                }

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
            duration = FADE_DURATION_LONG_MILLIS.toLong()
            interpolator = androidx.interpolator.view.animation.FastOutLinearInInterpolator()
            startDelay = 0L
        }
        // Moves the skip button down by topInsetPx. That value is 0 unless setupPermissions has
        // already set it, and then no movement happens.
        scanLineAnimator = ValueAnimator.ofFloat(0f, topInsetPx.toFloat()).apply {
            addUpdateListener { anim ->
                irSkipButton?.translationY = anim.animatedValue as Float
            }
            duration = FADE_DURATION_LONG_MILLIS.toLong()
            interpolator = androidx.interpolator.view.animation.FastOutLinearInInterpolator()
            startDelay = 0L
        }
        startAnimators()
    }

    /**
     * end() jumps a running animator to its final value and fires its end listener, so the views
     * settle in their end state before the reference is dropped.
     */
    fun cancelAnimators() {
        heightAnimator?.takeIf { it.isRunning }?.end()
        heightAnimator = null
        resultRevealAnimator?.takeIf { it.isRunning }?.end()
        resultRevealAnimator = null
        infoFadeOutAnimator?.takeIf { it.isRunning }?.end()
        infoFadeOutAnimator = null
        translationAnimator?.takeIf { it.isRunning }?.end()
        translationAnimator = null
        skipFadeAnimator?.takeIf { it.isRunning }?.end()
        skipFadeAnimator = null
        scanLineAnimator?.takeIf { it.isRunning }?.end()
        scanLineAnimator = null
        finalAnimator?.takeIf { it.isRunning }?.end()
        finalAnimator = null
    }

    /**
     * A running animator is cancelled before it is started again, so each animation restarts from
     * its start value.
     */
    fun startAnimators() {
        heightAnimator?.takeIf { it.isRunning }?.cancel()
        resultRevealAnimator?.takeIf { it.isRunning }?.cancel()
        infoFadeOutAnimator?.takeIf { it.isRunning }?.cancel()
        translationAnimator?.takeIf { it.isRunning }?.cancel()
        skipFadeAnimator?.takeIf { it.isRunning }?.cancel()
        scanLineAnimator?.takeIf { it.isRunning }?.cancel()
        heightAnimator?.start()
        resultRevealAnimator?.start()
        infoFadeOutAnimator?.start()
        translationAnimator?.start()
        skipFadeAnimator?.start()
        scanLineAnimator?.start()
    }

    /**
     * Removes start, end, cancel and repeat listeners only. Update listeners stay attached.
     */
    fun removeAnimatorListeners() {
        heightAnimator?.removeAllListeners()
        resultRevealAnimator?.removeAllListeners()
        infoFadeOutAnimator?.removeAllListeners()
        translationAnimator?.removeAllListeners()
        skipFadeAnimator?.removeAllListeners()
        scanLineAnimator?.removeAllListeners()
        finalAnimator?.removeAllListeners()
    }

    /**
     * Called for "UserAccountIdChangedEvent", so that a change of user account reloads the screen.
     */
    fun onAccountIdChanged() {
        refreshScreen()
    }

    /**
     * Registered from startCameraScan. onNotification routes this event to onAccountIdChanged.
     */
    fun registerAccountListener() {
        notificationCenter.addObserver(
            this,
            "UserAccountIdChangedEvent"
        )
    }

    /**
     * removeObserver drops this screen from every event it observes, not only the account event.
     */
    fun unregisterAccountListener() {
        notificationCenter.removeObserver(this)
    }

    /**
     * Adds the product family id and a fixed action value to every log record that goes through
     * this screen.
     */
    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)
        clientLogRecordToUpdate.setProductFamilyId(productFamilyId)
        clientLogRecordToUpdate.setAction(1)
    }

    /**
     * Shown when the mock-location flow reports true. The OK button only dismisses the dialog and
     * nothing else happens.
     */
    private fun showFraudDialog() {
        alertViewFactory.createDialog(
            false,
            getString(R.string.receipt_scan_error_dialog_title),
            getString(R.string.barcode_scan_error_fraud_message),
            getString(R.string.common_alert_ok),
            { reference -> SKDialogFragment.dismissDialog(reference) },
            null
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.scan_screen_menu, menu)
    }

    /**
     * Ties belritraController to the view's lifecycle, so it follows the view rather than the
     * fragment. The compose view is given an empty themed body.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        viewLifecycleOwner.lifecycle.addObserver(belritraController)
        if (view != null) {
            val composeView = view.findViewById<ComposeView>(R.id.scan_compose_view)
            composeView?.setContent {
                MelmetroTheme {
                }
            }
        }
        return view
    }

    /**
     * Tears down in this order: animators, observers, queued handler work, Glide image requests,
     * in-flight scan requests, the dialog, and the pending animator. Callbacks should not reach
     * views after destruction.
     */
    override fun onDestroy() {
        cancelAnimators()
        notificationCenter.removeObserver(this)
        mainHandler.removeCallbacksAndMessages(null)
        MyAppGlideModule.clearImage(context, productImageView)
        MyAppGlideModule.clearImage(context, irProductImageView)

        barcodeScanner?.cancelPendingRequests()
        validatingDialog?.dismiss()

        pendingAnimator?.takeIf { it.isRunning }?.end()
        pendingAnimator = null

        unregisterAccountListener()
        super.onDestroy()
    }

    fun dpToPx(dp: Int): Int {
        return FrameConfigurator.dpToPx(dp, context)
    }

    /**
     * Central dispatcher for NotificationCenter events. Scan responses, errors, overlay dismissal,
     * age-verification cancel, account change and see-more taps each set state or refresh the
     * screen here.
     */
    override fun onNotification(event: String?, args: HashMap<String, Any>?) {
        when (event) {
            "offlineScanOverlayDismissed" -> {
                // Stops observing the overlay event after its first delivery, then marks feeds
                // stale and reloads the screen.
                notificationCenter.removeObserverForEvent(this, "offlineScanOverlayDismissed")
                needsRefresh = true
                refreshScreen()
            }
            "scanBarcodeErrorWithStatus" -> {
                // A missing args map or missing status key is reported as status -1.
                if (args != null && args.containsKey("scanBarcodeErrorStatusKey")) {
                    onScanStatusError(args["scanBarcodeErrorStatusKey"] as Int)
                } else {
                    onScanStatusError(-1)
                }
            }
            "scanBarcodeResponseFailure" -> {
                // Without args there is no response to show, so the failure is ignored.
                if (args == null) return
                val pbr = args["scanBarcodeResponseKey"] as ApiResponse2?
                dialogsManager.showError(pbr)
            }
            "ageVerificationCanceledEvent" -> {
                needsRefresh = true
                refreshScreen()
            }
            "UserAccountIdChangedEvent" -> {
                onAccountIdChanged()
            }
            "scanBarcodeResponseCompleted" -> {
                // Runs for every finished scan response. Any status other than wrong-barcode is
                // logged as completed. A non-zero status is then shown as an error and logged as
                // unsuccessful, while 0 is treated as success. In every case scanning is
                // re-enabled after DONE_SCANNING_DELAY_MILLIS.
                val analytics = AnalyticsTracker
                analytics.newRelic.stopTrace("Scan")
                val pbr = args?.get("scanBarcodeResponseKey") as ApiResponse2?
                val response = pbr?.data as ProductsScanV2Response
                if (response.status != WRONG_BARCODE_STATUS) {
                    val params = HashMap<String, Any>()
                    params["location_id"] = locationId ?: ""
                    params["chain_id"] = chainId ?: ""
                    params["chain_name"] = chainName ?: ""
                    params["product_family_id"] = productFamilyId ?: ""
                    params["product_family_name"] = productFamilyName ?: ""
                    // The UPC logged here is the raw value from the scanner's flow, not the
                    // regex-extracted UPC that was sent to the server.
                    val barcodeScan = belritraController.scannedBarcodeFlow.value
                    params["UPC"] = barcodeScan?.stringValue ?: ""
                    analytics.logTapEvent("Product Scan Completed", params)
                }
                val scanStatus = response.status
                if (scanStatus != 0) {
                    onScanStatusError(scanStatus)
                    val params = HashMap<String, Any>()
                    params["location_id"] = locationId ?: ""
                    params["chain_id"] = chainId ?: ""
                    params["chain_name"] = chainName ?: ""
                    params["product_family_id"] = productFamilyId ?: ""
                    params["product_family_name"] = productFamilyName ?: ""
                    // The reason is looked up by status code. A code missing from the map is
                    // logged as the text "null".
                    params["reason"] =
                        ScanResponseCodeMap.statusByCode[scanStatus]
                            .toString()
                    analytics.logTapEvent("Product Scan Unsuccessful", params)
                } else {
                    // Status 0 is the success path. It awards analytics, takes the server's
                    // updated location, broadcasts the result, logs a store-page event, then
                    // either opens the pending see-more URL or ends scanning and refreshes.
                    val params = HashMap<String, Any?>()
                    params["type"] = "Scan"
                    params["amount"] = response.common.pointsResponse?.coinsDelta
                    analytics.logTapEvent("Kicks Awarded", params)

                    response.updatedLocationId?.let {
                        locationId = it
                    }

                    // Payload of SCAN_BC_SUCCEEDED_EVENT for other listeners. The original
                    // response object is passed along under "scanBarcodeResponseKey" when it is
                    // present.
                    val updateUIMap = HashMap<String, Any?>().apply {
                        this[LOCATION_ID_KEY] = response.updatedLocationId
                        this[CHAIN_ID_KEY] = chainId
                        this[SCAN_OFFER_USER_DATA_KEY] =
                            response.updatedOfferUserData
                        this[SCAN_TILE_INFO_KEY] = response.updatedOfferTile
                        this[TOTAL_TRIP_KICKS_KEY] =
                            response.totalKicksThisTrip
                        this[KICKS_EARNED_KEY] = response.common.pointsResponse?.coinsDelta
                        this[TOTAL_RECEIPT_KICKS_KEY] =
                            response.totalReceiptKicksAvailableForScannedItems
                        this[AVAILABLE_RECEIPT_KICKS_KEY] =
                            response.receiptKicksAvailable
                        this["receiptScanAvailable"] =
                            response.isReceiptScanAvailable
                        this["receiptScanAvailableLocationName"] =
                            response.chainName
                        if (args != null) {
                            (args["scanBarcodeResponseKey"] as ApiResponse2?)?.let { put(
                                "scanBarcodeResponseKey", it
                            ) }
                        }
                    }

                    notificationCenter.notifyEvent(
                        SCAN_BC_SUCCEEDED_EVENT,
                        updateUIMap
                    )

                    // A copy of the broadcast payload with extra store and product fields for the
                    // async event log.
                    val storePageEventMap: MutableMap<String, Any?> = HashMap(updateUIMap)
                    storePageEventMap["Store Name"] = response.chainName

                    storePageEventMap["Chain ID"] = chainId
                    storePageEventMap["Product Family ID"] = productFamilyId
                    storePageEventMap["Product Scan Kicks"] = response.common.pointsResponse?.coinsDelta

                    LoggerManager.getInstance().getEventLogger().logEventTypeAsync(
                        Area.SCAN.getValue(),
                        userAccount?.getUserId(),
                        600001,
                        storePageEventMap
                    )
                    if (seeMoreScansUrl != null) {
                        openSeeMoreScans()
                        seeMoreScansUrl = null
                    } else {
                        notificationCenter.notifyEvent(DONE_SCANNING_BARCODES_EVENT)
                        needsRefresh = true
                        refreshScreen()
                    }
                    // For this one chain id, each successful scan lowers a stored scan limit in
                    // AppPreferences by one.
                    if ("40560331" == chainId) {
                        appPrefs.setBestBuyScanLimit(appPrefs.getBestBuyScanLimit() - 1)
                    }
                }
                // Applied on success and on error alike. The delay keeps the scanner from reading
                // the same barcode again right after a response.
                lifecycleScope.launch {
                    delay(DONE_SCANNING_DELAY_MILLIS)
                    belritraController.enableScanning()
                }
            }
            "SCAN_ANIMATION_CONTROLLER_SEE_MORE_SCANS_TAPPED_NOTIFCATION" -> {
                // Stored until the next successful scan, which opens this URL. A missing or
                // non-string value clears it.
                seeMoreScansUrl =
                    args?.get("SEE_MORE_SCANS_URL_KEY") as? String
            }
        }
    }

    /**
     * The scan-info menu item opens a link from the app config flags. Other items go to the
     * default handling.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.action_scan_info) {
            urlOpener?.handleUrl(AppConfig.getFlags().scanInfoSkLink)
            return true
        } else {
            return super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Besides the camera permission view, this sets the title, enables the options menu and sets
     * the shared topInsetPx, which buildAnimators needs. It must run after bindViews because it
     * reads mainView.
     */
    fun setupPermissions() {
        applyScanTitle()
        setHasOptionsMenu(true)
        topInsetPx = dpToPx(64)

        cameraPermissionHelper = PermissionsRequestController(this, getEventLogger())
        cameraPermissionHelper!!.bindPermissionView(
            Manifest.permission.CAMERA,
            mainView.findViewById(R.id.perm_error_camera_denied)
        )
    }

    /**
     * Resets any pending error before trying. A RuntimeException from camera setup is recorded and
     * stored as status -1, which onResumeRefresh later shows through onScanStatusError.
     * cameraSetupDone then stays false so that setup is tried again.
     */
    fun startCameraScan() {
        try {
            scanStatusCode = 0
            registerAccountListener()
            showScanCamera()
            cameraSetupDone = true
        } catch (e: RuntimeException) {
            CrashlyticsLogger.recordException(e)
            scanStatusCode = -1
        }
    }

    /**
     * Builds the offer tile from the params stored by init. The configurator is created once and
     * reused on later binds.
     */
    fun bindScanTile() {
        if (!hasProductInfo()) return
        if (scanTileConfigurator == null) {
            val ctx = context
            scanTileConfigurator = ScanBarcodeTileConfigurator(
                ctx,
                tileConfigProvider,
                getScreenGlobals().unlockReceiptManager,
                this,
                null,
                null,
                barcodeScanner,
                accountManager,
                appPrefs
            )
            scanTileConfigurator!!.setEventLogger(getEventLogger())
        }
        barcodeInfoLayout?.visibility = View.VISIBLE
        val view = mainView.findViewById<View>(R.id.scan_cell_container)
        val viewHolder = TileViewHolder(view)
        val tileInfo = TileInfoV2().apply {
            title = offerDescription
            // numKicks and receiptKicksAvailable are parsed with toInt. receiptScanCompleted
            // becomes false when it is absent.
            numKicks?.let { numKicks -> kickAmount = numKicks.toInt() }
            mainImageUrl = offerPreviewImageUrl
            largeImageUrl = offerLargeImageUrl
            scanCompleted = false
            receiptScanKicks = receiptKicksAvailable?.toInt()
            receiptScanCompleted = this@ScanScreen.receiptScanCompleted?.toBoolean() ?: false
            this.countdownBonusScanMultiplier = this@ScanScreen.countdownBonusScanMultiplier
        }
        scanTileConfigurator?.bindViewHolder(viewHolder, tileInfo)
        val imageView = productImageView
        // Loads the preview image only when the view has no drawable yet, so rebinding does not
        // reload an image already shown.
        if (imageView != null && imageView.drawable == null) {
            GlideApp.with(requireContext()).load(offerPreviewImageUrl).dontAnimate().into(imageView)
        }
        scanTileConfigurator?.setZoomClickListener(viewHolder.findView(R.id.scan_cell), tileInfo)
    }

    /**
     * Without the camera permission this only shows a toast. With it, the barcode layout becomes
     * the visible, clickable one and the animators are rebuilt and started.
     */
    fun showScanCamera() {
        if (!hasCameraPermission()) {
            Toast.makeText(context, "Error adjusting camera.", Toast.LENGTH_SHORT).show()
            return
        }
        barcodeInfoLayout?.visibility = View.VISIBLE
        irInfoLayout?.visibility = View.GONE
        barcodeInfoLayout?.isClickable = true
        irInfoLayout?.isClickable = false
        buildAnimators()
        applyScanTitle()
    }

    /**
     * Opens the URL passed with the see-more tap. Called only from the success path while the URL
     * is non-null.
     */
    fun openSeeMoreScans() {
        urlOpener?.handleUrl(seeMoreScansUrl)
    }

    /**
     * Must run before createScreen. It takes the shared services from screenGlobals, subscribes to
     * the scan and overlay events that onNotification handles, copies the offer and store params
     * into fields, and logs the screen view. With null params the fields stay null and no screen
     * view is logged.
     */
    override fun init(screenGlobals: ScreenGlobals, params: MutableMap<String, String>?) {
        appPrefs = screenGlobals.appPrefs
        notificationCenter = screenGlobals.notificationCenter
        tileConfigProvider = screenGlobals.locationRepository2
        userAccount = screenGlobals.userAccount
        dialogsManager = screenGlobals.dialogsManager
        screenRouter = screenGlobals.deviceInfo
        urlOpener = screenGlobals.urlHandler.createRouter()
        accountManager = AgeVerificationController(
            screenGlobals.profileInfo,
            screenGlobals.appPrefs,
            screenGlobals.notificationCenter,
            screenGlobals.dialogsManager,
            this
        )
        alertViewFactory = screenGlobals.dialogsManager
        barcodeScanner = screenGlobals.offlineScanManager

        notificationCenter.addObserver(this, "ageVerificationCanceledEvent")
        notificationCenter.addObserver(
            this,
            "SCAN_ANIMATION_CONTROLLER_SEE_MORE_SCANS_TAPPED_NOTIFCATION"
        )
        notificationCenter.addObserver(this, "scanBarcodeResponseCompleted")
        notificationCenter.addObserver(this, "scanBarcodeResponseFailure")
        notificationCenter.addObserver(this, "scanBarcodeErrorWithStatus")
        notificationCenter.addObserver(this, "offlineScanOverlayDismissed")
        notificationCenter.addObserver(this, SCAN_BC_SUCCEEDED_EVENT)
        notificationCenter.addObserver(this, SCAN_2DIR_SUCCEEDED_EVENT)

        if (params != null) {
            productFamilyId = params["product_family_id"]
            locationIdParam = params["location_id"]
            productFamilyName = params["product_family_name"]
            locationId =
                params["location_id"]
            chainId = params["chain_id"]
            chainName =
                params["chain_name"]
            numKicks = params["num_kicks"]
            offerDescription =
                params["offer_description"]
            offerPreviewImageUrl =
                params["offer_preview_image_url"]
            offerLargeImageUrl =
                params["offer_large_image_url"]
            receiptKicksAvailable =
                params["receipt_kicks_available"]
            receiptScanCompleted =
                params["receipt_scan_completed"]
            minimumAgeForKicks =
                params["minimum_age_for_kicks"]
            // The multiplier is set only when the param is non-empty. Otherwise it stays null and
            // the tile gets no bonus multiplier.
            val countdownBonusScanMultiplierStr = params[COUNTDOWN_BONUS_MULTIPLIER_PARAM]
            if (!TypeUtils.isEmpty(countdownBonusScanMultiplierStr)) {
                countdownBonusScanMultiplier = countdownBonusScanMultiplierStr?.toDouble()
            }
            val logParams = HashMap<String, Any>()
            logParams["location_id"] = locationId ?: ""
            logParams["chain_id"] = chainId ?: ""
            logParams["chain_name"] = chainName ?: ""
            logParams["product_family_id"] = productFamilyId ?: ""
            logParams["product_family_name"] = productFamilyName ?: ""
            logParams["kicks_amount"] = numKicks ?: ""
            AnalyticsTracker.logScreenViewWithProps(
                "Scan Barcode Screen",
                logParams
            )
        }
        removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT)
    }

    /**
     * Request code 27 matches the request made in onResumeRefresh. A denial while the rationale
     * can still be shown reloads the screen; otherwise only the permission views are refreshed. A
     * grant is handled on the next resume, when cameraSetupDone is still false.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            27 -> {
                if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        refreshScreen()
                    } else {
                        cameraPermissionHelper?.refreshPermissionViews()
                    }
                }
            }
        }
    }

    /**
     * Rechecks permission, camera setup, the rescan timeout and the age gate. It then updates the
     * mock-location state, and onViewCreated reacts to that state.
     */
    override fun onResume() {
        super.onResume()
        onResumeRefresh()
        lifecycleScope.launch {
            viewModel.mockLocationDetector.updateMockLocationState()
        }
    }


    /**
     * Collects in the view's lifecycle scope, so collection stops with the view. Every true value
     * shows the fraud dialog.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.mockLocationDetector.getMockLocationFlow().collect {
                if (it) showFraudDialog()
            }
        }
    }

    /**
     * Evicts the cached feeds at most once for each time the screen is marked stale. Scan errors
     * queued by the offline scan manager are flushed each time the screen is shown.
     */
    override fun onScreenDidShow() {
        if (needsRefresh) {
            needsRefresh = false
            reloadFeeds()
        }
        getScreenGlobals().offlineScanManager.flushScanErrors()
        super.onScreenDidShow()
    }

    fun onResumeRefresh() {
        // handle camera permission request
        if (cameraPermissionPending) {
            // Hides the denied-camera view while the system permission dialog is up. The result
            // comes back in onRequestPermissionsResult.
            mainView.findViewById<View>(R.id.perm_error_camera_denied).visibility = View.GONE
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                27
            )
            cameraPermissionPending = false
        } else {
            cameraPermissionHelper?.refreshPermissionViews()
        }
        // Covers a permission granted outside the app, or in the dialog above, after the view was
        // created without it.
        if (!cameraSetupDone) {
            if (PermissionsRequestController.isPermissionGranted(
                    Manifest.permission.CAMERA, mainView.context
                )
            ) {
                mainView.findViewById<View>(R.id.perm_error_camera_denied).visibility = View.GONE
                startCameraScan()
            }
        }
        // After at least 20,000 ms since the last recorded scan, this broadcasts an update and
        // posts a refresh, skipping the age check and the error replay. With no recorded scan (-1)
        // it never triggers.
        if (lastScanTimestamp != -1L && System.currentTimeMillis() - lastScanTimestamp >= RESCAN_THRESHOLD_MILLIS) {
            notificationCenter.notifyEvent(UPDATE_UI_2DIR_EVENT)
            Handler(Looper.getMainLooper()).post { refreshScreen() }
            return
        }
        // The age check gets a tile of fixed type that carries only the minimum age. When the
        // check succeeds, the screen marks feeds stale and refreshes.
        val ti = TileInfoV2().apply {
            type = 23
            if (!StringUtils.isEmpty(
                    this@ScanScreen.minimumAgeForKicks
                )
            ) {
                minimumAgeForKicks = this@ScanScreen.minimumAgeForKicks?.toInt()
            }
        }
        accountManager?.checkAgeAndProceed(ti, null, { _ ->
            needsRefresh = true
            refreshScreen()
        }, null)
        // Replays a stored error, such as -1 from a failed camera setup, on every resume until the
        // error overlay is dismissed.
        if (scanStatusCode != 0) {
            onScanStatusError(scanStatusCode)
        }
    }

    /**
     * Records the controller's last scan time. Values below 1 are treated as no scan and stored as
     * -1, so onResumeRefresh skips the rescan timeout.
     */
    override fun onScreenWillHide() {
        super.onScreenWillHide()
        lastScanTimestamp = belritraController.lastScanTimeMillis
        if (lastScanTimestamp < 1) {
            lastScanTimestamp = -1
        }
    }

    /**
     * Stores the status so that it is shown again on resume, and shows the error toast with an
     * overlay callback. Wrong-barcode errors also send a custom New Relic event with the scanned
     * barcode and the store and product ids.
     */
    fun onScanStatusError(status: Int) {
        scanStatusCode = status
        ScanClickUtils.showScanErrorToast(
            context,
            status,
            ScanStatusOverlayCallback(status, WeakReference(this))
        )
        if (status == WRONG_BARCODE_STATUS) {
            val barcode = belritraController.scannedBarcodeFlow.value?.stringValue
            NewRelic.recordCustomEvent(
                "WrongBarcode",
                mapOf(
                    "barcode" to (barcode ?: ""),
                    "productFamilyId" to (productFamilyId ?: ""),
                    "chainId" to (chainId ?: ""),
                    "locationId" to (locationId ?: "")
                )
            )
        }
    }

    /**
     * Listens to the error overlay. It holds the screen through a WeakReference, and a cleared
     * reference means dismissal does nothing.
     */
    inner class ScanStatusOverlayCallback(
        val scanStatus: Int,
        val screenRef: WeakReference<ScanScreen>
    ) : OverlayListener {

        override fun onOverlayShown(spec: OverlaySpec, overlay: AbstractOverlay) {
        }

        /**
         * Dismissing the overlay clears the pending status, so onResumeRefresh does not show the
         * same error again.
         */
        override fun onOverlayDismissed(spec: OverlaySpec, overlay: AbstractOverlay) {
            val screen = screenRef.get() ?: return
            screen.scanStatusCode = 0
            // these statuses send the user on to the store details screen
            if (scanStatus == 17 || scanStatus == 4 || scanStatus == 7 || scanStatus == 11 || scanStatus == 12) {
                reloadFeeds()
                openStoreDetails()
            }
        }
    }

    companion object {
        /**
         * Timing constants in milliseconds. RESCAN_THRESHOLD_MILLIS is the absence that forces a
         * refresh on resume, and DONE_SCANNING_DELAY_MILLIS is the pause before scanning is
         * re-enabled.
         */
        const val SCAN_RESCAN_THRESHOLD_MILLIS = 3000L
        const val RESCAN_THRESHOLD_MILLIS = 20000L
        const val DONE_SCANNING_DELAY_MILLIS = 2000L
        const val UPDATE_UI_2DIR_EVENT = "EventUpdateUI2DIRAndVideoFeature"
        const val DONE_SCANNING_BARCODES_EVENT = "DoneScanningBarcodes"
        /**
         * Keys of the SCAN_BC_SUCCEEDED_EVENT payload built in onNotification.
         */
        const val LOCATION_ID_KEY = "locId"
        const val CHAIN_ID_KEY = "chainId"

        const val SCAN_OFFER_USER_DATA_KEY = "scanOfferUserData"
        const val SCAN_BC_SUCCEEDED_EVENT = "ScanBCSucceeded"
        const val SCAN_2DIR_SUCCEEDED_EVENT = "Scan2DIRSucceeded"
        const val SCAN_TILE_INFO_KEY = "scanTileInfo"
        const val TOTAL_TRIP_KICKS_KEY = "totalTripKicks"
        const val KICKS_EARNED_KEY = "kicksEarned"
        const val TOTAL_RECEIPT_KICKS_KEY = "totalReceiptKicks"
        const val AVAILABLE_RECEIPT_KICKS_KEY = "availableReceiptKicks"

        const val SCAN_PROGRESS_START_ALPHA = 0.55f
        const val SCAN_PROGRESS_END_ALPHA = 0.45f
        /**
         * Animation durations. SHORT is also used as the start delay of the result reveal.
         */
        const val FADE_DURATION_SHORT_MILLIS = 300
        const val FADE_DURATION_LONG_MILLIS = 600
        /**
         * Status the server returns for a barcode that does not match the product. It is left out
         * of the completed-scan analytics and recorded as a custom event.
         */
        const val WRONG_BARCODE_STATUS = 1
        const val COUNTDOWN_BONUS_MULTIPLIER_PARAM = "ParamCountdownBonusScanMultiplier"
        const val ANIMATION_DURATION_MILLIS = 1000
        const val CAMERA_OFFSET_DP = 130
        /**
         * Shared by all instances. setupPermissions sets it to 64 dp in pixels, and the scan-line
         * animator uses it as its end offset.
         */
        var topInsetPx = 0
    }

}
