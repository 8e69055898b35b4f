/*
 * Tracks a list of feed tiles and updates video tiles in place when an
 * "EventVideoAwardRequestCompleted" notification arrives, which the constructor subscribes to.
 * onNotification sends each event to handleVideoAwardCompleted. That method finds the matching
 * unfinished type 83 tile and either points it at a new video or marks it completed, then redraws
 * that row. After every such event, if TileUtils reports all videos completed, it posts
 * VIDEO_COMPLETED_EVENT with the current widgetId. clear and unregisterObservers also drop any
 * pending handler callbacks and messages.
 */
package com.melmetro.app.feed

import android.content.Context
import android.os.Handler
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewabilityListener
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NumberFormatter
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.view.recyclerView.SKRecyclerView
import java.util.Locale

class VideoAwardFeedAdapter(
    screenGlobals: ScreenGlobals,
    appScreen: AppScreen,
    callback: FeedRecyclerViewAdapter.PageSource?,
    recyclerView: SKRecyclerView?,
    supportedTileTypes: Collection<Int>,
    additionalUserEventCoordinators: ArrayList<ViewabilityListener>?,
) : FeedRecyclerViewAdapter(
    screenGlobals,
    appScreen,
    callback,
    recyclerView,
    supportedTileTypes,
    additionalUserEventCoordinators
), INotificationObserver {
    private val handler = Handler()

    private val notificationCenter: NotificationCenter

    private val context: Context

    private var widgetId: String? = null

    init {
        notificationCenter = screenGlobals.notificationCenter
        notificationCenter.addObserver(this, "EventVideoAwardRequestCompleted")
        // Captured once at construction; handleVideoAwardCompleted uses it to resolve the plural
        // kick amount string.
        context = screenGlobals.appActivityManager.currentActivity
    }

    override fun appendTiles(list: ArrayList<TileInfoV2>) {
        // Replaces the whole list with the given one rather than adding to the current tiles.
        feedTiles = list
    }

    override fun unregisterObservers() {
        handler.removeCallbacksAndMessages(null)
        super.unregisterObservers()
    }

    /**
     * Returns without changes when the params, video id, disabled flag or generate flag is null,
     * or when no tile matches.
     */
    fun handleVideoAwardCompleted(notificationParams: HashMap<String, Any>?) {
        if (notificationParams == null) {
            return
        }

        val videoId = notificationParams["ParamVideoId"] as String?
        val videoDisabled = notificationParams["ParamProgrammaticVideoDisabled"] as Boolean?
        val generateNewTile = notificationParams["ParamProgrammaticVideoGenerateNewTile"] as Boolean?
        val nextUrl = notificationParams["ParamProgrammaticVideoNextUrl"] as String?
        val nextRequestId = notificationParams["ParamProgrammaticVideoNextRequestId"] as String?
        val kickAmount = notificationParams["CompletedKickAmount"] as Int

        if (videoId == null || videoDisabled == null || generateNewTile == null) {
            return
        }

        val tiles = getTiles()
        var completedVideoTile: TileInfoV2? = null
        // Negative sentinel meaning no match, caught by the < 0 check below.
        var completedVideoTilePosition = Int.MIN_VALUE /* Integer.MIN_VALUE */

        // Takes the first type 83 tile with this videoId that is not yet completed, so repeated
        // tiles for one video are handled one per event in list order; e.g. if tiles 2 and 5 share
        // the id and tile 2 is done, tile 5 is updated.
        for (i in tiles!!.indices) {
            completedVideoTile = tiles[i]
            if (completedVideoTile!!.type != null &&
                completedVideoTile.type == 83 &&
                videoId == completedVideoTile.videoId &&
                !TypeUtils.isTrue(completedVideoTile.programmaticVideoCompleted)
            ) {
                completedVideoTilePosition = i
                break
            }
        }

        // If we couldn't locate the correct tile position for handling this specific event then we simply ignore this event
        if (completedVideoTilePosition < 0) {
            return
        }

        // Here the tile stays uncompleted and gets the next URL and request id when they are
        // non-empty, so the same row can play another video.
        if (generateNewTile!!) {
            if (!TypeUtils.isEmpty(nextUrl)) {
                completedVideoTile!!.videoUrl = nextUrl
            }
            if (!TypeUtils.isEmpty(nextRequestId)) {
                completedVideoTile!!.programmaticVideoRequestId = nextRequestId
            }

            notifyItemChanged(completedVideoTilePosition)
        } else {
            // kickAmount selects the plural form, and its formatted, lowercased text fills the
            // string; with zero or less, no kick text is set.
            if (kickAmount > 0) {
                completedVideoTile!!.kickAmountText = context.resources.getQuantityString(
                    R.plurals.common_kick_amount_string,
                    kickAmount,
                    NumberFormatter.formatWholeNumber(kickAmount).lowercase(Locale.getDefault())
                )
            }
            completedVideoTile!!.programmaticVideoCompleted = true

            notifyItemChanged(completedVideoTilePosition)
        }
    }

    fun setWidgetId(widgetId: String?) {
        this.widgetId = widgetId
    }

    /**
     * Linear scan over a size read once; only the first tile with a non-empty, equal surveyId is
     * updated and redrawn, and no match changes nothing.
     */
    fun updateSurveyTileStatus(surveyID: String, surveyState: Int) {
        var i = 0
        var tiles = getTiles()
        val size = tiles!!.size
        while (size > i) {
            tiles = getTiles()
            if (!TypeUtils.isEmpty(tiles!![i].surveyId) && getTiles()!![i].surveyId == surveyID) {
                getTiles()!![i].surveyTileStatus = surveyState
                notifyItemChanged(i)
                break
            }
            i++
        }
    }

    override fun clear() {
        feedTiles = ArrayList()
        // Removes all pending callbacks and messages, not only specific ones, before the base
        // class clears.
        handler.removeCallbacksAndMessages(null)
        super.clear()
    }

    override fun onNotification(notification: String?, notificationParams: HashMap<String, Any>?) {
        if ("EventVideoAwardRequestCompleted" == notification) {
            handleVideoAwardCompleted(notificationParams)
            // Checked after every handled event, so a later event can post the all-completed
            // notification again; widgetId is null unless setWidgetId was called.
            if (TileUtils.allVideosCompleted(feedTiles)) {
                val completedParams = HashMap<String?, Any?>()
                completedParams[WIDGET_ID_PARAM] = widgetId
                notificationCenter.postNotificationWithParams(
                    VIDEO_COMPLETED_EVENT,
                    completedParams
                )
            }
        }
    }

    companion object {
        const val VIDEO_COMPLETED_EVENT: String = "EventAllVideoCompleted"
        const val MAX_FEED_ITEMS: Int = 400

        const val WIDGET_ID_PARAM: String = "ParamWidgetId"
    }
}
