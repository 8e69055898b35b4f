/*
 * Builds and fills the full-width scan tile on an offer details page. createView inflates the
 * layout and attaches a fresh view model, keeping both in fields that bindViewHolder then writes
 * to, so createView must run before any bind. bindViewHolder works out kick amounts from the tile
 * and picks one of three cases: a scan, a video not yet watched, or neither. Each case sets the
 * barcode row, the button and the bonus note, and wires the scan or video click. Every case then
 * attaches logging and flushes the binding.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import analytics.EventData
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.databinding.OfferDetailsScanTileBinding
import app.feed.decoration.TileViewHolder
import app.location2.LocationRepository2
import app.scanning.OfflineScanManager
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.store.CountdownBonusStore
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.ScanClickUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.viewmodel.OfferDetailsScanTileViewModel
import com.melmetro.app.widget.SKButton
import java.lang.ref.WeakReference

class OfferDetailsScanTileConfigurator(
    appScreen: AppScreen,
    private val context: Context,
    private val locationDataSource: LocationRepository2,
    private val scanDataSource: OfflineScanManager,
    private val ageVerificationController: AgeVerificationController,
    private val urlDispatcher: DeepLinkRouter?,
    private val appPreferences: AppPreferences,
    private val notificationCenter: NotificationCenter
) :
    TileViewHolderConfigurator() {

    /**
     * Set in createView and reused by every later bindViewHolder call, so it holds the view model
     * of the most recently created view; reading it before createView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var offerDetailsScanTileConfiguratorViewModel: OfferDetailsScanTileViewModel
    private lateinit var offerDetailsScanTileBinding: OfferDetailsScanTileBinding
    /**
     * Held weakly so this configurator does not keep the screen from being garbage collected; the
     * scan click listener receives this same reference.
     */
    private val appScreenRef: WeakReference<AppScreen> = WeakReference(appScreen)


    override fun getLayoutId(): Int {
        return R.layout.offer_details_scan_tile
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        // Inflated without attaching to the container so the caller can add the root itself; the
        // cast requires this layout to generate OfferDetailsScanTileBinding.
        offerDetailsScanTileBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.offer_details_scan_tile,
            container,
            false
        ) as OfferDetailsScanTileBinding
        // A new view model for each created view; it must be set on the binding before
        // bindViewHolder pushes values through it.
        offerDetailsScanTileConfiguratorViewModel = OfferDetailsScanTileViewModel()
        offerDetailsScanTileBinding.setViewModel(offerDetailsScanTileConfiguratorViewModel)
        return offerDetailsScanTileBinding.root
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {

        setFullSpan(viewHolder)

        val blueColor: Int = context.resources.getColor(R.color.melmetroBlue)
        val greyColor: Int = context.resources.getColor(R.color.gray_2_of_7)
        val orangeColor: Int = context.resources.getColor(R.color.orange)
        // A var because the scan path with no active bonus swaps it to blue before the barcode row
        // is colored.
        var purpleColor: Int = context.resources.getColor(R.color.purple)
        val scanButton = viewHolder.findView(R.id.scan_button) as SKButton
        // Each kick amount falls back to 0 when TypeUtils.hasValue rejects the tile's value.
        val bcKicks = if (TypeUtils.hasValue(tileInfo.kickAmount)) {
            tileInfo.kickAmount
        } else 0
        val macScanKicks = if (TypeUtils.hasValue(tileInfo.imageRecScanKicks)) {
            tileInfo.imageRecScanKicks
        } else 0
        // Video kicks count only when the tile also carries a non-empty video URL and a URL type;
        // e.g. videoKicks 5 with a null videoUrlType gives 0.
        val vidKicks = if (TypeUtils.hasValue(tileInfo.videoKicks) && !TypeUtils.isNullOrEmpty(tileInfo.videoUrl) && tileInfo.videoUrlType != null) {
            tileInfo.videoKicks
        } else 0
        val isScanTile = TileUtils.isScanTile(tileInfo)
        // For a non-scan tile this ends up equal to bcKicks.
        var barcodeKickAmount = 0
        if (isScanTile) {
            // Show that the earlier scanning kicks have been already granted
            if (tileInfo.kickAmount > 0) {
                barcodeKickAmount += 0
            } else {
                barcodeKickAmount += bcKicks
            }
        } else {
            barcodeKickAmount += bcKicks
        }
        val videoKickAmount = if (vidKicks > 0) vidKicks else 0
        // Reset the multiplier first so a bonus from an earlier bind does not linger; only the
        // active countdown path sets it again.
        offerDetailsScanTileConfiguratorViewModel.bindMultiplier(0.0)
        if (isScanTile) { // 1. scan case
            offerDetailsScanTileConfiguratorViewModel.bindBarcodeKicks(bcKicks.toString(), 1.0f)
            // A product family that is already awarded shows the orange pending row with the
            // button disabled and no click listener.
            if (scanDataSource.isFamilyIdAwarded(tileInfo.productFamilyId)) {
                run {
                    val drawable: Drawable? = context.getDrawable(R.drawable.barcode_orange)
                    val background: Drawable? = context.getDrawable(R.drawable.orange_background_button_3dp_radius)
                    val message: String? = context.getString(R.string.kick_details_page_pending_scan_barcode_button_text)
                    bindBarcodeRow(viewHolder, orangeColor, drawable, background, message, false)
                }
            } else {
                // The scan is limited when the tile reports it completed, or when the
                // limitBbyScans flag is on, the stored limit is 0 or less and the chain id matches
                // the fixed id; e.g. flag true, limit 0 and a matching chain give a gray, disabled
                // button.
                var scanLimited = false
                if (tileInfo.scanCompleted) {
                    scanLimited = true
                } else {
                    val hasBbyScanLimit: Boolean = AppConfig.getFlags().limitBbyScans
                    if (hasBbyScanLimit == true && appPreferences.getBestBuyScanLimit() <= 0 && "40560331" == tileInfo.chainId) {
                        scanLimited = true
                    }
                }
                run {
                    var drawable: Drawable? = null
                    var background: Drawable? = null
                    val message: String?
                    val goToScanClickListener: View.OnClickListener?
                    goToScanClickListener = if (scanLimited) {
                        drawable = context.getDrawable(R.drawable.barcode_gray)
                        background = context.getDrawable(R.drawable.gray_background_button_3dp_radius)
                        message = context.getString(R.string.kicks_activity_scan)
                        // the scan button is disabled
                        bindBarcodeRow(viewHolder, greyColor, drawable, background, message, false)
                        null
                    } else {
                        // The multiplier shows only when the tile carries one and the countdown
                        // bonus is active; otherwise the row color falls back from purple to blue.
                        if (tileInfo.countdownBonusScanMultiplier != null && CountdownBonusStore.instance.isScanBonusActive()) {
                            val multiplier: Double = tileInfo.countdownBonusScanMultiplier.toDouble()
                            offerDetailsScanTileConfiguratorViewModel.bindMultiplier(multiplier)
                        } else {
                            purpleColor = blueColor
                        }
                        drawable = context.getDrawable(R.drawable.barcode)
                        background = context.getDrawable(R.drawable.blue_background_button_3dp_radius)
                        message = context.getString(R.string.kicks_activity_scan)
                        bindBarcodeRow(viewHolder, purpleColor, drawable, background, message, true)
                        // launch the scan screen when the scan button is enabled
                        ScanClickUtils.GoToScanClickListener(
                            appScreenRef,
                            locationDataSource,
                            tileInfo,
                            WeakReference(urlDispatcher),
                            tileInfo.dataPos
                        )
                    }

                    // bind the scan listener, wrapped by the age verification controller
                    if (goToScanClickListener != null) {
                        // Only the enabled path reaches here with a listener; on the limited path
                        // this method sets no listener.
                        offerDetailsScanTileBinding.scanButton.setOnClickListener(
                            AgeVerificationController.TileClickWrapper(
                                ageVerificationController,
                                tileInfo,
                                goToScanClickListener
                            )
                        )
                    }
                }
            }
            // Scan tiles that also have playable video kicks show the bonus note.
            if (videoKickAmount > 0) {
                configuratorBonusNote(blueColor, videoKickAmount)
            }
        } else if (!tileInfo.programmaticVideoCompleted && tileInfo.videoKicks != null && tileInfo.videoUrl != null) { // 2. video case
            offerDetailsScanTileConfiguratorViewModel.bindBarcodeKicks(barcodeKickAmount.toString(), 1.0f)
            val drawable: Drawable? = context.getDrawable(R.drawable.green_check)
            val background: Drawable? = context.getDrawable(R.drawable.gray_background_button_3dp_radius)
            val message: String? = context.getString(R.string.watch_video)
            bindBarcodeRow(viewHolder, greyColor, drawable, background, message, true)

            // Set directly on the view holder's button, as well as through bindBarcodeRow, which
            // was given enabled true and the same text.
            scanButton.isEnabled = true
            scanButton.setButtonText(context.getString(R.string.watch_video))
            // the watch video button opens the video bonus dialog
            scanButton.setOnClickListener {
                val noticeMessage = "ShowVideoBonusKicksDialogFragment"
                notificationCenter.postNotification(noticeMessage)
            }
            offerDetailsScanTileConfiguratorViewModel.bindBonus(
                blueColor,
                context.resources.getQuantityString(
                    R.plurals.offer_details_screen_bonus_kick_amount,
                    vidKicks,
                    vidKicks
                ),
                1.0f
            )
        } else {
            // Fallback for non-scan tiles with no pending video: a gray check, a disabled button
            // and a null bonus text.
            offerDetailsScanTileConfiguratorViewModel.bindBarcodeKicks(barcodeKickAmount.toString(), 1.0f)
            val drawable: Drawable? = context.getDrawable(R.drawable.green_check)
            val background: Drawable? = context.getDrawable(R.drawable.gray_background_button_3dp_radius)
            val message: String? = context.getString(R.string.kicks_activity_scan)
            bindBarcodeRow(viewHolder, greyColor, drawable, background, message, false)
            offerDetailsScanTileConfiguratorViewModel.bindBonus(blueColor, null, 1.0f)
        }
        // Runs in every case, after the chosen branch has styled the button.
        bindScanButton(viewHolder, tileInfo) // logging
        // Applies the view model changes now instead of on the next frame, so a recycled view
        // shows the new tile at once.
        offerDetailsScanTileBinding.executePendingBindings()
    }

    /**
     * The plural string is chosen by count and formatted with the same number; in English, 1
     * selects the singular form and 5 the plural.
     */
    private fun configuratorBonusNote(blueColor: Int, videoKickAmount: Int) {
        offerDetailsScanTileConfiguratorViewModel.bindBonus(
            blueColor,
            context.resources.getQuantityString(
                R.plurals.offer_details_screen_bonus_kick_amount,
                videoKickAmount,
                videoKickAmount
            ),
            1.0f
        )
    }

    /**
     * Attaches view logging to the scan button whatever state the branches left it in.
     */
    fun bindScanButton(viewHolder: TileViewHolder, tileInfo: TileInfoV2) { // logging
        val possibleBarcodeButton = viewHolder.findButton(R.id.scan_button)
        val eventData = EventData(339, 4)
        eventData.setChainId(tileInfo.chainId)
        // Logs 0 scan kicks once the scan is completed, otherwise the tile's kickAmount.
        eventData.setNumScanKicks(if (tileInfo.scanCompleted) 0 else tileInfo.kickAmount)
        eventData.setProductFamilyId(tileInfo.productFamilyId)
        val logElementParams = ViewLoggable.LogElementParams()
        this.applyEventCoordinators(logElementParams)
        logElementParams.repeatable = true
        logElementParams.headerView = viewHolder.itemView
        // Uses dataPos, the same value that is passed to the scan click listener.
        logElementParams.actionId = tileInfo.dataPos
        possibleBarcodeButton.bindElement(eventData, this.eventLogger, logElementParams)
    }


    /**
     * Pushes the row style into the view model and also sets the barcode image directly, tinting
     * it by multiplying the drawable's colors with the given color.
     */
    private fun bindBarcodeRow(viewHolder: TileViewHolder, barcodeKicksAmountTextColor: Int, barcodeImage: Drawable?, buttonBackground: Drawable?, buttonText: String?, buttonEnabled: Boolean) {
        offerDetailsScanTileConfiguratorViewModel.bindBarcode(barcodeKicksAmountTextColor, barcodeImage, buttonBackground, buttonText, buttonEnabled)
        val imageView = viewHolder.findView(R.id.barcode_image) as ImageView
        imageView.setImageDrawable(barcodeImage)
        imageView.setColorFilter(barcodeKicksAmountTextColor, PorterDuff.Mode.MULTIPLY)
    }
}
