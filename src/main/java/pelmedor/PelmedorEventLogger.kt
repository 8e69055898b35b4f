/*
 * Static helpers that turn screen, dialog, tile, provider-error, chain and email-provider events
 * into EventData records with fixed codes, then send them through a ScreenLogger. Every method
 * takes or builds a nullable logger and sends with a safe call, so a missing logger quietly drops
 * the record. logDialogShown is the only entry point that builds its own logger: it resolves the
 * screen class through ScreenRegistry, wraps ScreenGlobals services in a ScreenLogger, and hands
 * off to logDialogMode. The helpers keep no state, so they can be called in any order.
 */
package pelmedor

import analytics.EventData
import app.args.EmailConnectDialog
import app.args.PermissionsDialog
import app.args.VideoRequestScope
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.TileUtils
import app.screen.registry.ScreenRegistry

class PelmedorEventLogger {

    companion object {

        @JvmStatic
        fun logDialogMode(eventLogger: ScreenLogger?, dialogModeParam: String) {
            val eventData = EventData(20002, 2)
            // Each known dialog mode maps to one overlay type, for example EmailConnectDialog's
            // mode maps to 2. A mode that matches no branch leaves the overlay type unset, but the
            // record is still logged.
            if (dialogModeParam == PermissionsDialog.dialogMode()) {
                eventData.pelmedorOverlayScreenType = 1
            } else if (dialogModeParam == EmailConnectDialog.dialogMode()) {
                eventData.pelmedorOverlayScreenType = 2
            } else if (dialogModeParam == VideoRequestScope.errorMode()) {
                eventData.pelmedorOverlayScreenType = 3
            } else if (dialogModeParam == VideoRequestScope.actionableErrorMode()) {
                eventData.pelmedorOverlayScreenType = 4
            } else if (dialogModeParam == "READY_TO_SHOP_MODE") {
                eventData.pelmedorOverlayScreenType = 5
            } else if (dialogModeParam == "MAKE_A_PURCHASE_MODE") {
                eventData.pelmedorOverlayScreenType = 7
            } else if (dialogModeParam == "NO_NEW_RECEIPTS_MODE") {
                eventData.pelmedorOverlayScreenType = 8
            }
            eventLogger?.logRecord(eventData)
        }

        @JvmStatic
        fun logDialogShown(
            dialogMode: String,
            screenGlobals: ScreenGlobals,
            screenClass: Class<out AppScreen>?
        ) {
            val screenReg = ScreenRegistry.getInstance()
            var eventLogger: ScreenLogger? = null
            // A class that is null or not registered gives a null screen here, which skips
            // building the logger.
            val screen = screenReg.getScreenEnum(screenClass)
            if (screen != null) {
                eventLogger = ScreenLogger(
                    screenGlobals.eventLogger,
                    screenGlobals.deviceInfo,
                    screenGlobals.userAccount,
                    screenGlobals.screenTransitionPerformanceLogger,
                    null,
                    screen
                )
                // The tracking URL manager is attached only after the logger exists, so a record
                // is never sent from a logger that lacks it.
                eventLogger.setTrackingUrlManager(screenGlobals.trackingUrlManager)
            }
            // A null or unregistered screen class leaves the logger null, which logDialogMode
            // itself tolerates.
            logDialogMode(eventLogger, dialogMode)
        }

        @JvmStatic
        fun logTileClick(
            eventLogger: ScreenLogger?,
            element: Int?,
            action: Int?,
            tileInfo: TileInfoV2
        ) {
            val data = EventData(element, action)
            // The flag is set only when TileUtils reports receipt kicks for this tile. Otherwise
            // it keeps whatever default EventData gives it.
            if (TileUtils.shouldShowReceiptKicks(tileInfo)) {
                data.hasPelmedorKicks = true
            }
            data.chainId = tileInfo.chainId
            eventLogger?.logRecord(data)
        }

        @JvmStatic
        fun logProviderError(eventLogger: ScreenLogger?, provider: String?, error: String) {
            val data = EventData(20001, 3)
            data.screen = 223
            // Kotlin string concatenation prints a null provider as "null", so provider "GMAIL"
            // with error "TIMEOUT" gives "GMAIL_TIMEOUT", and a null provider gives
            // "null_TIMEOUT".
            data.pelmedorError = provider + "_" + error
            eventLogger?.logRecord(data)
        }

        @JvmStatic
        fun logChainEvent(eventLogger: ScreenLogger?, screen: Int, chainId: String) {
            val data = EventData(440, 1)
            data.chainId = chainId
            data.screen = screen
            // The event type is set after construction, on top of the element and action codes
            // passed to EventData.
            data.eventType = 600008
            eventLogger?.logRecord(data)
        }

        @JvmStatic
        fun logEmailProvider(eventLogger: ScreenLogger?, screen: Int, provider: String) {
            val data = EventData(2, 1)
            data.screen = screen
            // 4 is set first as the fallback, so an unrecognised provider string is logged the
            // same way as "AOL_PROVIDER".
            data.emailProviderType = 4
            when (provider) {
                "YAHOO_PROVIDER" -> data.emailProviderType = 3
                "OUTLOOK_PROVIDER" -> data.emailProviderType = 2
                "GMAIL_PROVIDER" -> data.emailProviderType = 1
                "AOL_PROVIDER" -> data.emailProviderType = 4
            }
            eventLogger?.logRecord(data)
        }
    }
}
