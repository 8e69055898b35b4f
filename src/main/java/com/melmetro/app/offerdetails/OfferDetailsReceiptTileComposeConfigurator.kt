package com.melmetro.app.offerdetails

import android.view.View
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.ComposableSingleTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator.launchReceiptScan
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator.openStoreDetails
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.ScanClickUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.productdetail.OfferDetailsReceipt
import java.lang.ref.WeakReference
import app.feed.decoration.TileViewHolder
import app.overlay9.ServiceLocator
import app.overlay6.OverlaysManager
import app.location2.LocationAvailableDialog
import analytics.EventData
import app.telrito.ReceiptLockOverlay

/**
 * OfferDetailsReceiptTileComposeConfigurator is a configurator for scanning receipt tiles
 * in a compose view.
 */
public class OfferDetailsReceiptTileComposeConfigurator(
    val appScreen: AppScreen,
    val screenGlobals: ScreenGlobals,
    val ageVerificationController: AgeVerificationController,
    public val urlDispatcher: DeepLinkRouter?,
) : ComposableSingleTileViewHolderConfigurator() {

    /**
     * Scoped to the activity, so every configurator created in that activity shares one view model
     * and one state; binding a second tile replaces the state shown by the first.
     */
    var viewModel =
        ViewModelProvider(appScreen.requireActivity()).get(OfferDetailsReceiptTileViewModel::class.java)

    /**
     * Kept only so the location click can rebuild the listener for the most recently bound tile;
     * both fields are null until the first bind.
     */
    private var currentViewHolder: TileViewHolder? = null
    private var currentTileInfo: TileInfoV2? = null

    /**
     * Logging parameters of the tile; assigned when a tile is bound.
     */
    var bindingState: ViewLoggable.LogElementParams? = null
        /**
         * Assigned only by this class, so it stays null until the first tile is bound.
         */
        private set

    /**
     * Reference to the AppScreen that this configurator is associated with.
     */
    val screenRef = WeakReference(appScreen)

    /**
     * Built once and returned on every getContent call; recomposition follows viewModel.state, so
     * each bind updates the content through the view model rather than creating a new lambda.
     */
    private val composable: @Composable () -> Unit = {
        val stateFlow = viewModel.state
        val offerDetailsReceiptModel = stateFlow.collectAsState()
        MelmetroTheme {
            Surface {
                OfferDetailsReceipt(
                    Modifier.padding(16.dp),
                    offerDetailsReceiptModel.value,
                    onLockedClick = { showOverlay() },
                    onClick = {
                        val tileInfo = currentTileInfo
                        if (tileInfo != null)
                            currentViewHolder?.let { vh ->
                                attachClickListener(vh.itemView, vh, tileInfo)
                            }
                    },
                    false
                )
            }
        }
    }

    /**
     * Listener for location pick events. Either launches the receipt scan
     * or opens the details of the picked store.
     */
    val locationPickListener = LocationAvailableDialog.LocationPickListener { isReceiptScanAllowed,
                                                                               basicLocationInfoV2,
                                                                               chainId,
                                                                               locationId,
                                                                               tileDataPosition ->
        if (isReceiptScanAllowed) {
            // The screen is weakly held, so this may pass null once the screen is gone.
            launchReceiptScan(screenRef.get(),
                urlDispatcher,
                tileDataPosition,
                basicLocationInfoV2.chainId,
                basicLocationInfoV2.locationId,
                chainId,
                locationId,
                198)
        } else {
            // Passes the WeakReference itself rather than its value.
            openStoreDetails(screenRef, screenGlobals.locationRepository2,
                basicLocationInfoV2.locationId, 194)
        }

    }

    /**
     * An EventData object that represents the layout of the tile.

     * This object is used to log events related to the interaction with the tile.
     */
    val tileLayout = EventData(340, 4)

    /**
     * Logs the default offer details event.
     */
    fun trackDefaultEvent() {
        // Sent after the action event in showOverlay, so the two always arrive in that order.
        val eventData = EventData(398, 3)
        eventData.setScreen(173)
        eventLogger?.logEvent(eventData)
    }

    /**
     * Logs an offer details event with the given action.
     */
    fun trackEventWithAction(action: Int) {
        val eventData = EventData(396, action)
        eventData.setScreen(173)
        eventLogger?.logEvent(eventData)
    }

    /**
     * Shows the receipt lock overlay.
     */
    private fun showOverlay() {
        // The overlay is enqueued rather than shown at once, so it appears after any overlays
        // already queued ahead of it.
        val overlaySpec = OverlaySpec()
        overlaySpec.overlayType = ServiceLocator.getInstance().getNameForClass(ReceiptLockOverlay::class.java)
        OverlaysManager.getInstance().enqueue(overlaySpec)
        trackEventWithAction(7)
        trackDefaultEvent()
    }

    /**
     * Attaches a click listener to the view holder's item view.
     *
     * @param view The view on which the click listener is attached.
     * @param viewHolder The view holder for the tile.
     * @param tileInfo The tile information.
     */
    private fun attachClickListener(
        view: View,
        viewHolder: TileViewHolder,
        tileInfo: TileInfoV2
    ) {
        // Sent on every location click, before the listener is chosen, and also before any age
        // check runs.
        eventLogger?.logEvent(tileLayout) // Send tile layout event

        // Check if the tile info has more than one location ID
        val onClickListener: View.OnClickListener = tileInfo.locationIds?.takeIf { it.size > 1 }?.let {
            // AvailableStoreOnClickListener to handle multiple locations
            ScanClickUtils.AvailableStoreOnClickListener(
                locationPickListener,
                screenRef,
                screenGlobals.locationRepository2,
                screenGlobals.distanceCalculator,
                screenGlobals.notificationCenter,
                screenGlobals.accountController,
                tileInfo,
                tileInfo.dataPos.toInt(),
                true
            )
        } ?: ScanClickUtils.GoToReceiptScanClickListener(
            tileInfo,
            viewHolder.layoutPosition,
            screenRef,
            WeakReference(screenGlobals.locationRepository2),
            WeakReference(urlDispatcher) // GoToReceiptScanClickListener otherwise
        )

        // Register the click listener with age verification check
        ageVerificationController.onTileClick(tileInfo, view, onClickListener, null)
    }

    /**
     * Binds the tile info to the view holder and logs associated events.
     *
     * @param viewHolder The view holder for the tile.
     * @param tileInfo The tile information.
     */
    fun bindTile(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {

        // tileLayout is shared and mutated on each bind, so it carries the values of the last
        // bound tile.
        tileLayout.setChainId(tileInfo.chainId)
        tileLayout.setProductFamilyId(tileInfo.productFamilyId)

        // Fill event data with information from the tile info
        TileUtils.logReceiptKicks(tileInfo, tileLayout)

        // Create LogElementParams for the tile
        bindingState = ViewLoggable.LogElementParams().also { params ->
            applyEventCoordinators(params)
            // These params are stored in bindingState.
            params.repeatable = true
            params.headerView = viewHolder.itemView
            params.actionId = tileInfo.dataPos
        }
    }

    /**
     * A null tileInfo leaves the last state in the view model but still clears the stored tile, so
     * later location clicks do nothing.
     */
    override fun bindViewHolder(viewHolder: TileViewHolder?, tileInfo: TileInfoV2?) {
        super.bindViewHolder(viewHolder, tileInfo)

        tileInfo?.let {
            viewModel.updateState(it, screenGlobals.unlockReceiptManager)
        }

        // Stored even when null, replacing the previous tile, so later clicks act only on the
        // latest bind.
        currentViewHolder = viewHolder
        currentTileInfo = tileInfo

        // Event data and logging params are filled only when both arguments are present.
        if (tileInfo != null && viewHolder != null) {
            bindTile(viewHolder, tileInfo)
        }
    }

    /**
     * Always returns the same lambda instance.
     */
    override val content: @Composable () -> Unit
        get() = composable

}
