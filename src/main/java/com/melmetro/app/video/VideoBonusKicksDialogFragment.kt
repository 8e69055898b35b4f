/*
 * Shows a dialog that plays a tile's bonus video and reports whether the viewer watched it to the
 * end. The caller passes in the shared video controller, dialogs manager, logger and tile model
 * through initialize, which must run before the view is created because onCreateView and
 * onViewCreated read them. onCreateView inflates and sizes the layout, fills in the title and
 * bonus kick text, and hosts a Compose countdown fed by VideoControlViewModel. onViewCreated
 * starts playback when the network is allowed, and player state callbacks then drive the spinner,
 * the play icon, whether clicks are allowed, completion and errors. The close, finish and error
 * paths all end in dismissWithTracking and the overridden dismiss.
 */
package com.melmetro.app.video

import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.PageConstraintTracker
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.logging.UserEventLogger
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.util.analytics.extensions.tileLocationProperties
import com.melmetro.app.video.viewModel.VideoControlViewModel
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKTextView
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.video.VideoCountdown
import analytics.EventData
import app.overlay6.OverlaysManager
import app.analytics.AnalyticsTracker
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch

class VideoBonusKicksDialogFragment : VideoFragmentBase(), View.OnClickListener, Player.Listener {
    var rootView: ViewGroup? = null
    private var videoController: VideoController? = null
    private var handler: Handler? = null
    private var hideRunnable: Runnable? = null
    private var tileInfo: TileInfoV2? = null
    private var notificationCenter: NotificationCenter? = null
    private var alertViewFactory: DialogsManager? = null
    private var eventLogger: com.melmetro.app.logging.ScreenLogger? = null
    private var animatorUpdateListener: ValueAnimator.AnimatorUpdateListener? = null
    private var screenWidth: Int = 0
    private var contentContainer: ViewGroup? = null
    private var videoLayout: RelativeLayout? = null
    var videoLayoutParams: RelativeLayout.LayoutParams? = null
    private var playerView: StyledPlayerView? = null
    private var progressBar: ProgressBar? = null
    private var playIcon: ImageView? = null
    private var muteToggle: com.melmetro.app.logging.UserEventImageView? = null
    private var titleView: SKTextView? = null
    private var bonusImage: ImageView? = null
    private var bonusLabel: SKTextView? = null
    private var closeButton: SKButton? = null
    private var bonusKicksRow: ViewGroup? = null
    private var resources: android.content.res.Resources? = null
    /**
     * Set only when the player reaches its ended state and cleared again on ready;
     * dismissWithTracking reads it to decide whether to log the "Not Completed" event.
     */
    private var videoCompleted: Boolean = false
    /**
     * Pixel height given to the content container: three fixed dip margins plus the video height
     * that resizeVideo computes.
     */
    private var containerHeight: Int = 0
    /**
     * Checked and cleared in the error branch of onPlaybackStateChanged, which then stops playback
     * and makes the video clickable again.
     */
    private var resumeOnError: Boolean = false
    var interactive: Boolean = false
    private val viewModel: VideoControlViewModel by viewModels()

    /**
     * Reads the view model's progress and kicks message flows as Compose state, so the countdown
     * recomposes on each new value; the default model comes from Compose's viewModel().
     */
    @Composable
    fun VideoCountdownView(
        model: VideoControlViewModel = viewModel()
    ) {
        val timerProgress by model.progress.collectAsState()
        val kicks by model.kicksMessage.collectAsState()
        VideoCountdown(
            videoKick = kicks,
            progress = timerProgress
        )
    }


    /**
     * Called before dismissing from the close button, so further taps on the button or the video
     * cannot start playback again or trigger a second dismissal while the dialog closes.
     */
    private fun disableClicks() {
        if (closeButton != null) closeButton!!.isClickable = false
        if (videoLayout != null) videoLayout!!.isClickable = false
    }

    private fun stopPlaybackAndEnableClicks() {
        val controller: VideoController? = videoController
        if (controller != null && controller.isPlayerPlaying) {
            controller.stopPlayback()
        }
        if (videoLayout != null) videoLayout!!.isClickable = true
    }

    private fun disableVideoClick() {
        if (videoLayout != null) videoLayout!!.isClickable = false
    }

    private fun enableVideoClick() {
        if (videoLayout != null) videoLayout!!.isClickable = true
    }

    /**
     * Stops playback first, then logs "Post Scan Video Not Completed" with the tile's location
     * properties plus video id and name, but only if the video has not ended and tile info exists.
     * The player's ended branch sets videoCompleted before calling this, so a finished video skips
     * that event.
     */
    private fun dismissWithTracking() {
        val controller: VideoController? = videoController
        if (controller != null) {
            controller.stopPlayback()
        }
        if (!videoCompleted) {
            val info: TileInfoV2? = tileInfo
            if (info != null) {
                val analyticsProperties =
                    info.tileLocationProperties()
                analyticsProperties.put("video_id", info.videoId)
                analyticsProperties.put("video_name", info.videoDescriptionText)
                AnalyticsTracker.logTapEvent(
                    "Post Scan Video Not Completed",
                    analyticsProperties
                )
            }
        }
        dismiss()
    }

    /**
     * Maps the animation's fraction to alpha on the title, video box and bonus row together: a
     * fraction of 0 hides them, 0.5 shows them half transparent and 1 shows them fully.
     */
    private fun setupAnimator() {
        animatorUpdateListener =
            ValueAnimator.AnimatorUpdateListener { animation ->
                val alpha: Float = animation.getAnimatedFraction()
                if (titleView != null) titleView!!.setAlpha(alpha)
                if (videoLayout != null) videoLayout!!.setAlpha(alpha)
                if (bonusKicksRow != null) bonusKicksRow!!.setAlpha(alpha)
            }
    }

    /**
     * Looks up every view inside the content container and wires this fragment as the click
     * listener for the video box, the mute toggle and the close button. If the container or the
     * bonus row is missing, the views inside it stay null, and the null checks in the other
     * methods then skip them.
     */
    private fun bindViews() {
        contentContainer =
            rootView?.findViewById<ViewGroup?>(R.id.dialog_videobonuskicks_content_container)
        if (contentContainer != null) {
            titleView =
                contentContainer!!.findViewById<SKTextView?>(R.id.dialog_videobonuskicks_video_title)
            videoLayout =
                contentContainer!!.findViewById<RelativeLayout?>(R.id.dialog_videobonuskicks_video_layout)
            if (videoLayout != null) videoLayout!!.setOnClickListener(this)
            muteToggle =
                contentContainer!!.findViewById<com.melmetro.app.logging.UserEventImageView?>(R.id.dialog_videobonuskicks_video_mute_toggle)
            if (muteToggle != null) muteToggle!!.setOnClickListener(this)
            playerView =
                contentContainer!!.findViewById<StyledPlayerView?>(R.id.videoPlayer)
            progressBar =
                contentContainer!!.findViewById<ProgressBar?>(R.id.videoLoadingProgressBar)
            bonusKicksRow =
                contentContainer!!.findViewById<ViewGroup?>(R.id.dialog_videobonuskicks_row_bonus_kicks)
            if (bonusKicksRow != null) {
                bonusImage =
                    bonusKicksRow!!.findViewById<ImageView?>(R.id.dialog_videobonuskicks_bonus_kicks_bonus_image)
                bonusLabel =
                    bonusKicksRow!!.findViewById<SKTextView?>(R.id.dialog_videobonuskicks_bonus_kicks_label)
            }
            playIcon = contentContainer!!.findViewById<ImageView?>(R.id.playIcon)
            closeButton =
                contentContainer!!.findViewById<SKButton?>(R.id.closeBtn)
            if (closeButton != null) closeButton!!.setOnClickListener(this)
        }
    }

    /**
     * Uses dismissAllowingStateLoss so it also works when called from player callbacks after the
     * state has been saved. It then resets the shared view model and turns the overlays manager
     * back on.
     */
    override fun dismiss() {
        super.dismissAllowingStateLoss()
        viewModel.reset()
        OverlaysManager.getInstance().setEnabled(true)
    }

    /**
     * Initializes Fragment
     *
     * @param screenGlobals   Core Globals
     * @param alertViewFactory Dialog Factory used to show dialogs
     * @param eventLogger Event logger for contexted image views.
     * @param tileInfoV2  The bonus video model
     */
    fun initialize(
        screenGlobals: ScreenGlobals,
        alertViewFactory: DialogsManager?,
        eventLogger: ScreenLogger?,
        tileInfoV2: TileInfoV2?
    ) {
        // These references are read later in onCreateView, onViewCreated and the player callbacks,
        // so this method has to run before the fragment's view is created.
        this.alertViewFactory = alertViewFactory
        this.eventLogger = eventLogger
        this.notificationCenter = screenGlobals.notificationCenter
        tileInfo = tileInfoV2

        videoController = screenGlobals.videoController
        // Registers this fragment as a player listener so that onPlaybackStateChanged receives the
        // controller's state changes.
        videoController?.addPlayerListener(this)
    }

    /**
     * The default ratio is height over width. For example, with a screen width of 1080 px and a
     * ratio of 0.5625, the height is 607 px, because 607.5 is truncated by toInt. Both videoLayout
     * and contentContainer must already be bound with RelativeLayout params, or the non-null casts
     * fail.
     */
    private fun resizeVideo(aspectRatio: Float = 0.5625f) {
        screenWidth = FrameConfigurator.getScreenWidth(context)

        val videoViewableSpace: Int = screenWidth -
                FrameConfigurator.dipsToPixels(0, context) * 2

        val height = (screenWidth * aspectRatio).toInt()

        videoLayoutParams = videoLayout?.layoutParams as RelativeLayout.LayoutParams
        videoLayoutParams!!.width = videoViewableSpace
        videoLayoutParams!!.height = height
        videoLayout?.setLayoutParams(videoLayoutParams)

        // Total container height is the pixel equivalent of 20 + 20 + 14 dips of margin plus the
        // video height, so the container grows or shrinks with every resize.
        containerHeight =
            //Top Bottom Margin
            FrameConfigurator.dipsToPixels(20, context) +
                    FrameConfigurator.dipsToPixels(20, context) +
                    FrameConfigurator.dipsToPixels(14, context) +  //Video
                    height
        val contentParams = contentContainer?.layoutParams as RelativeLayout.LayoutParams
        contentParams.width = screenWidth
        contentParams.height = containerHeight
        contentContainer?.setLayoutParams(contentParams)
    }

    /**
     * Puts the kick count into a plural string resource and the video description into the title.
     * It also binds the close button for repeatable element logging, using a page-constraint
     * viewability listener.
     */
    private fun bindTileInfo() {
        var kicks: Int? = tileInfo?.videoKicks
        // A kick count that TypeUtils rejects falls back to 0, so the plural text still renders,
        // just with zero kicks.
        if (!TypeUtils.isValid(kicks)) {
            kicks = 0
        }

        if (kicks != null && bonusLabel != null) bonusLabel!!.text = bonusLabel!!.resources?.getQuantityString(
            R.plurals.offer_details_screen_bonus_kick_amount,
            kicks,
            kicks
        )
        titleView?.text = tileInfo?.videoDescriptionText


        val video_map = EventData(32, 4)
        video_map.productFamilyId = tileInfo?.productFamilyId
        video_map.videoId = tileInfo?.videoId

        val eventDataList = ArrayList<Int>()
        eventDataList.add(4)


        val logElementParams = ViewLoggable.LogElementParams()
        logElementParams.viewabilityListener = PageConstraintTracker()
        logElementParams.repeatable = true

        closeButton?.bindElement(video_map, eventLogger, logElementParams)
    }

    /**
     * Despite its name, this never pauses the video. It applies the mute setting, syncs the icon,
     * and starts playback only if the player is not already playing. If it is already playing, a
     * tap on the video only reapplies the mute state.
     */
    private fun toggleVideoPlayback() {
        val controller: VideoController = videoController ?: return

        //override default behavior if the last state was remembered
        if (viewModel.settingFlag() != null) {
            val settingFlag = viewModel.settingFlag()
            if (settingFlag != null) controller.setMuted(settingFlag)
        } else {
            //Default where the mute is off
            controller.setMuted(!viewModel.isPreferenceEnabled())

        }


        updateMuteIcon(!controller.isMuted)

        if (controller.isPlayerPlaying == true) {
            //If the player has already started return
            return
        }

        playerView?.let {
            // Starts playback inside this dialog's player view under the "Post Scan Video" label,
            // passing the mute state just applied so that playback begins with it.
            controller.playInView(tileInfo, it, "Post Scan Video", true, controller.isMuted)

        }

        controller.addPlayerListener(this)
    }

    /**
     * Takes the controller's current muted flag, uses it to pick the icon, and passes its negation
     * to setExoPlayerMute. It then logs an element event that records the muted flag the
     * controller reports afterwards.
     */
    private fun toggleMute() {
        val controller: VideoController? = videoController

        if (controller != null) {
            //Input is from the controller not the viewmodel
            val isSoundOn = controller.isMuted
            updateMuteIcon(isSoundOn)
            videoController?.setExoPlayerMute(!isSoundOn, true)
        }
        //Eventlogger
        val video_map = EventData(379, 4)
        video_map.productFamilyId = tileInfo?.productFamilyId
        video_map.videoId = tileInfo?.videoId
        videoController?.let { video_map.isVideoMuted = it.isMuted }
        eventLogger?.onElementDetected(video_map)

    }

    private fun updateMuteIcon(isSoundOn: Boolean) {
        if (isSoundOn) {
            muteToggle?.setImageResource(R.drawable.ic_volume_on_transparent_background)
        } else {
            muteToggle?.setImageResource(R.drawable.ic_volume_off_transparent_background)
        }
    }

    /**
     * Dispatches by view id among the three views whose listeners bindViews set. The mute toggle
     * is ignored unless a controller exists and is currently playing.
     */
    override fun onClick(v: View) {
        val id: Int = v.id
        when (id) {
            R.id.closeBtn -> {
                //the dismiss action should log anything that was happening previously that is not completed
                disableClicks()
                dismissWithTracking()
            }

            R.id.dialog_videobonuskicks_video_layout ->
                toggleVideoPlayback()


            R.id.dialog_videobonuskicks_video_mute_toggle ->
                if (videoController != null && videoController!!.isPlayerPlaying) {
                    toggleMute()
                }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The order below matters. Views are bound before resizeVideo and bindTileInfo use them,
        // and the Compose countdown is created before the view model gets the player and tile
        // info.
        super.onCreateView(inflater, container, savedInstanceState)
        rootView =
            inflater.inflate(R.layout.dialog_videobonuskicks, container, false) as ViewGroup
        resources = rootView!!.resources
        bindViews()
        resizeVideo()
        setupAnimator()
        bindTileInfo()
        //COMPOSE
        val composeView = rootView?.findViewById<ComposeView>(R.id.video_bonus_kicks_video_countdown)
        composeView?.setContent {
            MelmetroTheme {
                VideoCountdownView()
            }
        }

        val controller: VideoController? = videoController
        if (controller != null) {
            // Attaching the player gives the view model a source for the countdown's progress and
            // kicks message. It happens only when initialize supplied a controller.
            viewModel.attachPlayer(controller)
            viewModel.tileInfo = tileInfo
        }

        // Resize the video whenever the controller reports a new aspect ratio
        lifecycleScope.launch {
            val aspectRatioFlow = videoController?.aspectRatioFlow ?: return@launch
            aspectRatioFlow.collect { aspectRatio -> resizeVideo(aspectRatio) }

        }

        return rootView
    }

    /**
     * Stops playback and removes any pending hide callback before the base class tears down, so no
     * posted runnable runs against this fragment afterwards.
     */
    override fun onDestroy() {
        if (videoController != null) {
            videoController!!.stopPlayback()
        }
        if (handler != null && hideRunnable != null) {
            handler!!.removeCallbacks(hideRunnable!!)
        }
        super.onDestroy()
    }

    /**
     * Hands pausing to the controller's pauseForAd whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (videoController != null) {
            videoController!!.pauseForAd()
        }
    }

    /**
     * Buffering shows the spinner and blocks taps on the video, and ready undoes both. The ended
     * state marks the video complete, notifies observers and dismisses. The error branch shows an
     * alert when a dialogs manager exists.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        when (playbackState) {
            Player.STATE_IDLE -> if (progressBar != null) progressBar!!.visibility =
                View.GONE

            Player.STATE_BUFFERING -> {
                if (progressBar != null) progressBar!!.visibility = View.VISIBLE
                disableVideoClick()
            }

            Player.STATE_ENDED -> {
                // Must be set before dismissWithTracking below, so that only the completed event
                // is logged and not the not-completed one.
                videoCompleted = true
                notificationCenter?.postNotification(COMPLETED_EVENT)
                if (videoController != null) {
                    videoController!!.onVideoFinished()
                }
                dismissWithTracking()
                // Logged after dismissal has started and includes kicks_awarded. When videoKicks
                // is null the put still receives null, unlike the bonus label, which falls back to
                // 0.
                if (tileInfo != null) {
                    val analyticsProperties =
                        tileInfo!!.tileLocationProperties()
                    analyticsProperties.put("video_id", tileInfo!!.videoId)
                    analyticsProperties.put("video_name", tileInfo!!.videoDescriptionText)
                    analyticsProperties.put("kicks_awarded", tileInfo!!.videoKicks)
                    AnalyticsTracker.logTapEvent(
                        "Post Scan Video Completed",
                        analyticsProperties
                    )
                }
            }

            Player.STATE_READY -> {
                videoCompleted = false
                if (progressBar != null) progressBar!!.visibility = View.GONE
                if (playIcon != null) playIcon!!.visibility = View.GONE
                if (videoController != null) {
                    videoController!!.trackSegment("Video Player Viewed")
                }

                // Re-enables taps on the video, which the buffering branch disabled.
                enableVideoClick()

                if (videoLayout != null) {
                    videoLayout!!.setBackgroundColor(
                        ContextCompat.getColor(videoLayout!!.context, R.color.black)
                    )
                }
            }

            // Playback error state
            10 -> {
                notificationCenter?.postNotification(ERROR_EVENT)
                if (resumeOnError) {
                    resumeOnError = false
                    stopPlaybackAndEnableClicks()
                }
                if (alertViewFactory != null) {
                    val title: String = getString(R.string.common_alert_sorry)
                    val message: String = getString(R.string.video_fullscreen_error_loading)
                    val ok: String = getString(R.string.common_alert_ok)
                    // The alert can't be cancelled. Its button dismisses the alert and then this
                    // fragment through dismissWithTracking, so an unfinished viewing is still
                    // logged.
                    alertViewFactory!!.createDialog(
                        false,
                        title,
                        message,
                        ok,
                        { reference ->
                            SKDialogFragment.dismissDialog(reference)
                            dismissWithTracking()
                        },
                        null
                    )
                }
            }
        }
    }

    /**
     * Resumes the controller's playback and then sends two element events tagged with the tile's
     * product family and video id each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        if (videoController != null) {
            videoController!!.resumePlayback()
        }

        val video_map = EventData(378, 86)
        video_map.productFamilyId = tileInfo?.productFamilyId
        video_map.videoId = tileInfo?.videoId
        eventLogger?.onElementDetected(video_map)

        // Trigger a view event on load

        val bonusVideoMap = EventData(32, 3)
        bonusVideoMap.productFamilyId = tileInfo?.productFamilyId
        bonusVideoMap.videoId = tileInfo?.videoId
        eventLogger?.onElementDetected(bonusVideoMap)

    }

    /**
     * Stretches the dialog window to full width while its height wraps the content container that
     * resizeVideo sized.
     */
    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        if (dialog != null) {
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Autoplays only when the controller allows network use. Otherwise it leaves the play icon
     * visible, so a tap on the video starts playback through toggleVideoPlayback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val controller: VideoController? = videoController
        if (controller != null) {
            if (controller.isNetworkAllowed) {
                toggleVideoPlayback()
                if (playIcon != null) playIcon!!.visibility = View.GONE
            } else {
                if (playIcon != null) playIcon!!.visibility = View.VISIBLE
            }
            // The controller becomes an observer of the view's lifecycle, not the fragment's. The
            // non-null assertion holds because the branch has already checked the controller.
            getViewLifecycleOwner().lifecycle.addObserver((videoController)!!)
        }
    }

    companion object {
        /**
         * COMPLETED_EVENT is posted through the notification center when playback ends, and
         * ERROR_EVENT when the player reports state 10.
         */
        const val SHOW_TAG: String = "ShowVideoBonusKicksDialogFragment"

        const val COMPLETED_EVENT: String = "EventVideoBonusKicksCompleted"
        const val ERROR_EVENT: String = "EventVideoBonusKicksError"
        const val NO_FLAGS = 0
    }
}
