/*
 * Shows promo tiles in a horizontally snapping RecyclerView that loops without end when there is
 * more than one tile. A Timer advances it one item per interval, and auto advance pauses while the
 * list is touched or the screen is paused. One configurator per tile type creates and binds view
 * holders and supplies the height the list is sized to. A video award completion event refreshes
 * the list when it names a video shown by one of the tiles.
 */
package com.melmetro.app.store

import android.content.res.Resources
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.AspectRatioTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.PromoLookbookTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.PromoReceiptKickTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.PromoSimpleTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.PromoVideoTileViewHolderConfigurator
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.dpToPx
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import app.feed.decoration.TileViewHolder

/**
 * Manages a carousel of promo tiles.
 */
class PromoCarouselController(appScreen: AppScreen, private val recyclerView: RecyclerView): INotificationObserver, LifecycleObserver
{

    private val screen: AppScreen = appScreen
    private val horizontalPadding = dpToPx(16)
    private val itemSpacing = dpToPx(16)
    private val adapter: PromoAdapter = PromoAdapter()
    private val tiles: MutableList<TileInfoV2> = mutableListOf()
    // Keyed by tile type and filled in setTiles; entries are kept across later setTiles calls, so
    // each type gets one configurator shared by all its tiles.
    private val configurators: MutableMap<Int, AspectRatioTileConfigurator> = mutableMapOf()
    private val decoration: PromoItemDecoration = PromoItemDecoration()
    // Replaced by a new Timer on each start, because a cancelled java.util.Timer can't schedule
    // tasks again.
    private var autoAdvanceTimer = Timer()

    private val accountManager = SKApp.getInstance().run {
        AgeVerificationController(
                profileInfo, appPrefs, notificationCenter,
                screenGlobals.dialogsManager, appScreen
        )
    }
    private val notificationCenter = SKApp.getInstance().notificationCenter
    private val urlDispatcher = SKApp.getInstance().screenGlobals.urlHandler.createRouter()

    // Type 113 also registers this controller for video award completion events. Because
    // configurators are cached per type, that registration happens at most once per controller.
    private fun createConfigurator(tileType: Int): AspectRatioTileConfigurator {
        return when (tileType) {
            113 -> {
                notificationCenter.addObserver(this, "EventVideoAwardRequestCompleted", false)
                PromoVideoTileViewHolderConfigurator(accountManager)
            }
            107,
            110,
            111 -> PromoReceiptKickTileConfigurator(accountManager)
            17 -> PromoLookbookTileConfigurator(urlDispatcher)
            else -> PromoSimpleTileConfigurator(accountManager)
        }
    }

    override fun onNotification(eventName: String?, eventData: HashMap<String, Any>?) {
        when (eventName) {
            "EventVideoAwardRequestCompleted" -> {
                // Tile videoId values are compared by equality with the event's ParamVideoId
                // value. A missing map, missing key or unmatched id leaves the list untouched,
                // while any match rebinds every item.
                eventData?.let { it["ParamVideoId"] }?.let {
                    val affectedTileIndex = tiles.indexOfFirst { tile -> tile.videoId == it }
                    if (affectedTileIndex != -1) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private inner class PromoItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Each side gets half the padding, so two neighbouring items are separated by the full
            // horizontalPadding.
            val horizontalSpacing = horizontalPadding / 2
            outRect.set(horizontalSpacing, 0, horizontalSpacing, 0)
        }
    }

    private inner class PromoAdapter : RecyclerView.Adapter<TileViewHolder>() {
        override fun getItemCount(): Int {
            // With more than one tile, the count is Integer.MAX_VALUE and positions map back by
            // modulo. For example, with 3 tiles, position 7 shows tile 1. With no tiles the count
            // is 0, so no position ever reaches the modulo.
            return if (tiles.size > 1) Integer.MAX_VALUE else tiles.size
        }

        override fun getItemViewType(position: Int): Int {
            return tiles[position % tiles.size].type
        }

        override fun onBindViewHolder(holder: TileViewHolder, pos: Int) {
            val tile = tiles[pos % tiles.size]
            configurators[tile.type]?.bindViewHolder(holder, tile)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
            return configurators[viewType]?.createViewHolder(parent) // Fallback when no configurator provides a holder
                    ?: TileViewHolder(View(parent.context))
        }
    }

    private fun updateRecyclerHeight() {
        // Item width uses the full display width. With several tiles it leaves room for spacing
        // and padding on both sides: if dpToPx(16) gives 48 on a 1080 px display, the width is
        // 1080−48−96=936. A single tile only loses the list's own padding.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val rvWidth = when {
            tiles.size > 1 -> {
                screenWidth - itemSpacing - 2 * horizontalPadding
            }
            else -> {
                screenWidth - recyclerView.paddingStart - recyclerView.paddingEnd
            }
        }


        // The smallest height any configurator returns for that width becomes the list height, so
        // every tile type fits it.
        var maxScaledHeight = Integer.MAX_VALUE
        for (tile in tiles) {
            val configurator = configurators[tile.type]

            val scaledHeight = configurator?.scaleWidth(rvWidth)
                    ?: continue
            maxScaledHeight = min(maxScaledHeight, scaledHeight)
        }

        // If no configurator gave a height, the value stays Integer.MAX_VALUE; that and heights of
        // zero or below leave the layout height unchanged.
        if (maxScaledHeight <= 0 || maxScaledHeight == Integer.MAX_VALUE) return
        recyclerView.layoutParams.height = maxScaledHeight + recyclerView.paddingBottom
    }

    fun setTiles(newTiles: List<TileInfoV2>) {
        // Auto advance stops before the data changes, so no scheduled scroll runs against a
        // half-replaced list.
        stopAutoAdvance()
        tiles.clear()
        tiles.addAll(newTiles)
        for ((index, tile) in tiles.withIndex()) {
            // dataPos records each tile's index in the new list, independent of the looping
            // adapter position.
            tile.dataPos = index
            if (configurators.keys.contains(tile.type).not()) {
                val config = createConfigurator(tile.type)
                config.setEventLogger(screen.getEventLogger())
                configurators[tile.type] = config
            }
        }
        // Removing first means the decoration is never added twice when setTiles is called
        // repeatedly.
        recyclerView.removeItemDecoration(decoration)
        if (tiles.size > 1) {
            recyclerView.addItemDecoration(decoration)
        }
        updateRecyclerHeight()
        adapter.notifyDataSetChanged()
        if (tiles.size > 1) {
            // Jumps to the middle of the range, rounded down to a multiple of the tile count so
            // tile 0 shows first and scrolling works both ways. For 4 tiles, 1073741823 % 4 = 3,
            // so the target is 1073741820.
            recyclerView.scrollToPosition(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % tiles.size)
            startAutoAdvance()
        }
    }

    private fun startAutoAdvance() {
        // Cancelling first keeps at most one timer from this controller running. Intervals come
        // from AppConfig in seconds and are converted to milliseconds.
        stopAutoAdvance()
        if (tiles.size < 2) return
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // This runs on the Timer thread and skips ticks while nothing is laid out. The
                // cast below requires the list to use a LinearLayoutManager.
                if (recyclerView.childCount == 0) return
                recyclerView.post {
                    (recyclerView.layoutManager as LinearLayoutManager).run {
                        // Each tick moves one item past the first fully visible one; the Timer
                        // thread posts the scroll to the main thread.
                        recyclerView.smoothScrollToPosition(findFirstCompletelyVisibleItemPosition() + 1)
                    }
                }
            }
        }, AppConfig.getInstance().promoCarouselAutoAdvanceInitialInterval.toLong()
                * 1000, AppConfig.getInstance().promoCarouselAutoAdvanceInterval.toLong() * 1000)
        autoAdvanceTimer = timer
    }

    private fun stopAutoAdvance() {
        // Calling this again on an already cancelled timer has no further effect.
        autoAdvanceTimer.cancel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // By now ON_PAUSE has already been dispatched, so the auto-advance timer is cancelled.
        notificationCenter.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onScreenDidHide() {
        stopAutoAdvance()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onScreenDidShow() {
        // Does nothing until at least two tiles are set.
        startAutoAdvance()
    }

    init {
        recyclerView.adapter = adapter
        recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

            // Pause auto advancing while the tiles are touched and resume on release.
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
                // Every action except ACTION_UP, including ACTION_CANCEL, stops the timer, so a
                // cancelled gesture leaves it stopped until the next release or resume.
                if (event.action == MotionEvent.ACTION_UP) {
                    startAutoAdvance()
                } else {
                    stopAutoAdvance()
                }
                // Don't intercept any events.
                return false
            }

            override fun onTouchEvent(recyclerView: RecyclerView, event: MotionEvent) {}
        })
        // Snapping settles each fling or auto-advance scroll on a single item.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        // Observing the view lifecycle ties pause, resume and destroy to the screen's view. If
        // that lifecycle is already resumed, the registry replays ON_RESUME on registration.
        appScreen.viewLifecycleOwner.lifecycle.addObserver(this)
    }
}
