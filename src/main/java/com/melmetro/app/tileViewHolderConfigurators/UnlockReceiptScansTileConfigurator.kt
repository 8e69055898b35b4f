/*
 * Binds a full-span tile that shows progress toward unlocking receipts: two text lines that switch
 * to an unlocked message once the scan count reaches the limit, and a segmented bar with the made
 * scans tinted blue. bindViewHolder stores the tile's views in fields, rebuilds the bar with
 * buildProgressBar and then colors it with highlightMadeScans; both helpers read those fields, so
 * they need a prior bind. Counts are read from the UnlockReceiptManager on every call, and a tap
 * on the tile opens the receipt lock overlay and logs through both log methods.
 */
package com.melmetro.app.tileViewHolderConfigurators

import analytics.EventData
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.ftue.FtueSentenceAnimator
import com.melmetro.app.ftue.FtueStateManager
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager
import app.overlay9.ServiceLocator
import app.overlay6.OverlaysManager
import app.telrito.ReceiptLockOverlay
import app.feed.decoration.TileViewHolder

class UnlockReceiptScansTileConfigurator(val context: Context, val ftueStateManager: FtueStateManager, val unlockReceiptManager: UnlockReceiptManager) : TileViewHolderConfigurator() {

    private val firstEdge: Int = 0
    private val lastEdge: Int = 1
    private val scanMarginDp: Float = 4.0f
    /**
     * These hold the most recently bound tile's views; each bind overwrites them, so the bar
     * helpers always act on the last holder bound.
     */
    private lateinit var scanProgressLayout: LinearLayout

    private lateinit var additionalScanInfoText: TextView

    private lateinit var remainingScansText: TextView

    // Opens the receipt lock overlay and logs the tap.
    private val onTileClickListener = View.OnClickListener {
        val spec = OverlaySpec()
        spec.overlayType = ServiceLocator.getInstance().getNameForClass(ReceiptLockOverlay::class.java)
        OverlaysManager.getInstance().showOverlay(spec)
        logUnlockReceiptEvent()
        logUnlockEvent(DismissedWhenVisible)
    }

    override fun getLayoutId(): Int {
        return R.layout.unlock_receipt_scans_tile
    }

    override fun bindViewHolder(viewHolder: TileViewHolder?, tileInfo: TileInfoV2?) {
        setFullSpan(viewHolder)

        val container = viewHolder!!.findView(R.id.container) as LinearLayout
        // Taps handled by the container only log; they don't open the overlay that the item view's
        // listener opens.
        container.setOnClickListener {
            logUnlockEvent(DismissedWhenVisible)
        }

        remainingScansText = viewHolder.findTextView(R.id.necessary_scans_text)
        additionalScanInfoText = viewHolder.findTextView(R.id.additional_scan_info_text)
        scanProgressLayout = viewHolder.findView(R.id.scan_progress_bar_layout) as LinearLayout

        val scansCount = unlockReceiptManager.getScanCount()
        val scansLimit = unlockReceiptManager.getScanLimit()
        // A count at or above the limit counts as unlocked; anything below falls into the progress
        // branch.
        if (scansCount >= scansLimit) {
            remainingScansText.text = context.getString(R.string.receipt_unlocked_text)
            additionalScanInfoText.text = context.getString(R.string.receipt_additional_kicks_available)
        } else {
            val necessaryScansText = FtueSentenceAnimator.highlightSentence(context.getString(R.string.necessary_scans_to_unlock_receipts, unlockReceiptManager.getScanLimit()), context, true)
            remainingScansText.text = necessaryScansText
            // The remaining count is both the plural quantity and the format argument, so 2 picks
            // the plural form and fills in 2.
            additionalScanInfoText.text = context.resources.getQuantityString(R.plurals.remaining_scans_to_unlock_receipts, unlockReceiptManager.getRemainingScans(), unlockReceiptManager.getRemainingScans())
        }
        // Cleared first so a recycled tile doesn't pile new segments onto its old ones.
        scanProgressLayout.removeAllViews()
        buildProgressBar(unlockReceiptManager.getScanLimit())
        // Capped at the limit so a count past it never indexes beyond the bar's children: 7 scans
        // with a limit of 5 highlight just 5.
        highlightMadeScans(minOf(unlockReceiptManager.getScanCount(), unlockReceiptManager.getScanLimit()))

        logUnlockEvent(TileDisplayed)

        viewHolder.itemView.setOnClickListener(onTileClickListener)
    }

    fun logUnlockReceiptEvent() {
        val eventData = EventData(398, FtueClickAction)
        eventData.setScreen(92)
        eventLogger.logEvent(eventData)
    }

    fun logUnlockEvent(action: Int) {
        val eventData = EventData(397, action)
        eventData.setUserScanCount(unlockReceiptManager.getScanCount())
        eventData.setNumsScansToUnlockReceipts(unlockReceiptManager.getScanLimit())
        eventLogger.logEvent(eventData)
    }

    fun addScanSegment(numberOfScans: Int) {
        val view = View(context)
        // Weight 100 divided by the count matches the edges, so for 5 scans every segment gets 20
        // and all share the width equally.
        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 100.0f / numberOfScans)

        // Middle segments get the 4 dp gap on both sides, while edges get it only on their inner
        // side.
        layoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.scanMarginDp, context.resources.displayMetrics).toInt()
        layoutParams.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.scanMarginDp, context.resources.displayMetrics).toInt()
        view.layoutParams = layoutParams
        view.setBackgroundColor(context.resources.getColor(R.color.gray_4_of_7, null))
        scanProgressLayout.addView(view)
    }

    fun addEdgeSegment(edge: Int) {
        val view = View(context)
        // Weight comes from the manager's current limit, which matches the middle segments because
        // bindViewHolder passes that same limit to buildProgressBar.
        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 100.0f / unlockReceiptManager.getScanLimit())
        if (edge == firstEdge) {
            layoutParams.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.scanMarginDp, context.resources.displayMetrics).toInt()
        } else {
            layoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.scanMarginDp, context.resources.displayMetrics).toInt()
            // The last edge reuses the same drawable, mirrored horizontally
            view.scaleX = -1.0f
        }
        view.layoutParams = layoutParams
        view.background = context.getDrawable(R.drawable.scan_progress_bar_element_gray)
        scanProgressLayout.addView(view)
    }

    fun buildProgressBar(numberOfScans: Int) {
        addEdgeSegment(firstEdge)
        // Runs numberOfScans minus 2 times, so with the two edges there is one child per scan:
        // edge, 3 middles and edge for 5.
        for (i in 2 until numberOfScans) {
            addScanSegment(numberOfScans)
        }
        addEdgeSegment(lastEdge)
    }

    fun highlightMadeScans(numberOfScansMade: Int) {
        for (i in 0 until numberOfScansMade) {
            val element: View = scanProgressLayout.getChildAt(i)
            // Indexes 0 and limit minus 1 are the edge segments and swap in the blue edge
            // drawable, keeping the last one's mirroring; the middle segments just take a flat
            // color.
            if (i == 0 || i == unlockReceiptManager.getScanLimit() - 1) {
                element.background = context.getDrawable(R.drawable.scan_progress_bar_element_blue)
            } else {
                element.setBackgroundColor(context.resources.getColor(R.color.blue_hint, null))
            }
        }
    }

}

private const val DismissedWhenVisible = 7

private const val FtueClickAction = 3

private const val TileDisplayed = 3
