/*
 * Bridges video player events to the app's overlay, tutorial and notification code. When a video
 * award response arrives, onResponse parses it and hands its common part to the overlay response
 * handler. It then dismisses the video if the programmatic details call for it, broadcasts the
 * result and updates profile points. onReady and onStop check tutorial state and, two seconds
 * later through a Handler, queue a lesson overlay, while onFinished marks two fixed videos as
 * watched. The companion helpers build the overlay specs, and the nested listeners react when that
 * overlay is shown and dismissed.
 */
package com.melmetro.app.overlays

import android.os.Handler
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.ProgrammaticVideoResponseDetails
import com.melmetro.app.fetchers.api.skapi.VideoCompletedResponse
import com.melmetro.app.ftue.FTUELessonOverlay
import com.melmetro.app.ftue.FtueStateManager
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.url.UrlRouterFactory
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.util.TypeUtils
import app.overlay8.OverlayResponseHandler
import java.util.HashMap
import javax.inject.Inject
import app.overlay.OverlayListener
import app.overlay9.ServiceLocator
import app.overlay6.AbstractOverlay
import app.overlay6.OverlaysManager
import com.melmetro.app.points.ProfilePoints
import app.enums.VideoEventListener

class SkVideoLegacyInterop @Inject constructor(
    val urlDispatcherFactory: UrlRouterFactory,
    val ftueStateManager: FtueStateManager,
    val appPreferences: AppPreferences,
    val notificationCenter: NotificationCenter,
    val profilePoints: ProfilePoints,
) : VideoEventListener {

    val interopTag: String = "SKOverlayInterop"
    /**
     * Built once per instance from the injected factory when the object is constructed.
     */
    val dispatcher: DeepLinkRouter = urlDispatcherFactory.createRouter()

    override fun onResponse(videoId: String?, response: String) {
        // The second argument is passed to the parser as true; common is used below without a null
        // check, so the parsed result must carry it.
        val videoCompletedResponse = VideoCompletedResponse.fromJson(response, true)
        val common = videoCompletedResponse.common
        // Only the first handler that is an OverlayResponseHandler runs, and if none is registered
        // this step is skipped. The result callback drops its argument, and the placeholder object
        // returns itself when cloned.
        RetrofitUtils.commonHandlers
            .firstOrNull { it is OverlayResponseHandler }
            ?.let {
                it.handle(
                    { obj: IAPIObject -> ignoreResult(obj) },
                    common,
                    object : IAPIObject() {
                        override fun cloneObject(withDefaults: Boolean): IAPIObject {
                            return this
                        }
                    },
                    false
                )
            }
        val progVideoResponse = videoCompletedResponse.progVideoResponse
        // A null videoId makes this return early; with a known id and null details, the video is
        // dismissed.
        discardProgrammaticVideo(videoId, progVideoResponse)
        // Keys are added only for values that are present. A null videoId leaves out ParamVideoId,
        // and missing programmatic details leave out all five programmatic keys, so the posted map
        // may be empty.
        val notificationInfo = HashMap<String, Any?>()
        videoId?.let {
            notificationInfo["ParamVideoId"] = it
        }
        progVideoResponse?.let {
            // disabled and generateNewTile go through TypeUtils.toBoolean, while the URL, request
            // id and kick amount are stored as they arrive, possibly null.
            notificationInfo["ParamProgrammaticVideoDisabled"] = TypeUtils.toBoolean(it.disabled)
            notificationInfo["ParamProgrammaticVideoGenerateNewTile"] = TypeUtils.toBoolean(it.generateNewTile)
            notificationInfo["ParamProgrammaticVideoNextUrl"] = it.nextVideoUrl
            notificationInfo["ParamProgrammaticVideoNextRequestId"] = it.nextProgrammaticVideoRequestId
            notificationInfo["CompletedKickAmount"] = it.completedKickAmount
        }
        notificationCenter.postNotificationWithParams("EventVideoAwardRequestCompleted", notificationInfo)

        // Points are updated last, and only when the response carries them.
        common.pointsResponse?.let { profilePoints.updateWithPointsResponse(it) }
    }

    override fun onReady() {
        // The lesson is marked in progress at once, but the overlay is queued 2000 ms later.
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        if (ftueStateManager.shouldShowTapTip()) {
            ftueStateManager.isKicksLessonInProgress = true
            Handler().postDelayed({
                showFtueLessonOverlay()
            }, 2000)
        }

        // This does not depend on the tip check above: with the flag on, recordLastShown runs on
        // every ready event, even when no lesson is queued.
        if (FeatureFlagHelper.isFtueKicksLessonEnabled()) {
            ftueStateManager.recordLastShown()
        }
    }

    override fun onStop() {
        if (ftueStateManager.shouldShowMcommTip()) {
            ftueStateManager.isMcommLessonInProgress = true
            Handler().postDelayed({
                // Passes this instance so the delayed helper can reach its preferences and state
                // manager.
                showDelayedFtueLesson(this)
            }, 2000)
        }
    }

    override fun onFinished(videoId: String) {
        if (!FeatureFlagHelper.isFtueTutorialEnabled()) return
        // Only these two ids set a flag, each its own. Any other id, or any id while the tutorial
        // flag is off, changes nothing.
        if (videoId == "39650790025" || videoId == "42477661259") {
            if (videoId == "39650790025") {
                SKApp.instance.component.appPrefs.isFtueStoreDetailsScanVideoWatched = true
            }
            if (videoId == "42477661259") {
                SKApp.instance.component.appPrefs.isFtueStoreDetailsWalkinVideoWatched = true
            }
        }
    }

    fun discardProgrammaticVideo(
        videoId: String?,
        programmaticVideoResponseDetails: ProgrammaticVideoResponseDetails?
    ) {
        if (videoId == null) {
            return;
        }
        // Dismiss when there are no details, or the video is disabled and no new tile is generated
        if (programmaticVideoResponseDetails == null || (TypeUtils.toBoolean(programmaticVideoResponseDetails.disabled) && !TypeUtils.toBoolean(programmaticVideoResponseDetails.generateNewTile))) {
            // Example: disabled true and generateNewTile false dismisses the video; disabled true
            // and generateNewTile true keeps it; disabled false keeps it whatever generateNewTile
            // is.
            SKApp.instance.component.videoController.dismissVideo(videoId);
        }
    }

    companion object {
        /**
         * Serves as the result callback in onResponse, so the handler's result is discarded.
         */
        private fun ignoreResult(apiObject: IAPIObject) {
        }

        private fun showFtueLessonOverlay() {
            val overlaySpec = OverlaySpec()
            overlaySpec.overlayType = ServiceLocator.getInstance().getNameForClass(FTUELessonOverlay::class.java)
            // reset is called on the manager before the lesson is enqueued; showDelayedFtueLesson
            // below enqueues without calling it.
            OverlaysManager.getInstance().reset()
            OverlaysManager.getInstance().enqueueWithListener(
                overlaySpec,
                NoOpOverlayListener()
            )
        }

        private fun showDelayedFtueLesson(smkVideoLegacyInterop: SkVideoLegacyInterop) {
            // Sets the completed flag back to false before the overlay is queued.
            smkVideoLegacyInterop.appPreferences.ftueMcommLessonCompleted = false
            val overlaySpec = OverlaySpec()
            overlaySpec.overlayType = ServiceLocator.getInstance().getNameForClass(FTUELessonOverlay::class.java)
            OverlaysManager.getInstance().enqueueWithListener(
                overlaySpec,
                FtueOverlayListener(smkVideoLegacyInterop)
            )
        }
    }

    /**
     * Keeps the interop so its callbacks can reach the shared FtueStateManager.
     */
    private class FtueOverlayListener(private val interop: SkVideoLegacyInterop) : OverlayListener {
        override fun onOverlayShown(
            spec: OverlaySpec,
            overlay: AbstractOverlay
        ) {
            interop.ftueStateManager.recordLastDismissed()
        }

        override fun onOverlayDismissed(
            spec: OverlaySpec,
            overlay: AbstractOverlay
        ) {
            // Clears the done-button flag when the overlay is dismissed, so it does not carry into
            // later lessons.
            if (interop.ftueStateManager.isMcommLessonCompletedByDoneButton) {
                interop.ftueStateManager.isMcommLessonCompletedByDoneButton = false
            }
        }
    }

    /**
     * Used for the tap-tip lesson, whose show and dismiss events need no handling.
     */
    private class NoOpOverlayListener : OverlayListener {
        override fun onOverlayShown(
            spec: OverlaySpec,
            overlay: AbstractOverlay
        ) {
        }

        override fun onOverlayDismissed(
            spec: OverlaySpec,
            overlay: AbstractOverlay
        ) {
        }
    }

}
