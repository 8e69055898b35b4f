/*
 * Shows a muted, looping intro video with two buttons whose texts and target URLs come from init's
 * params. Each click logs a timed event and routes to the button's URL. Button texts are applied
 * in onCreateView, so they appear only if init ran first. The VideoView calls back into
 * onPrepared, which keeps the MediaPlayer, mutes it, loops it and hides the thumbnail at the first
 * rendered frame. onPause and onResume pause and restart playback. playStartMillis and
 * watchedMillis are shared by onPause, onResume and logButtonClick to total the foreground time
 * since the last click.
 */
package com.melmetro.app.launch

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import analytics.EventData
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.widget.SKButton
import kotlin.math.max

class FirstUseBonusIntroScreen : AppScreen(), View.OnClickListener, MediaPlayer.OnPreparedListener {
    private var thumbnailView: ImageView? = null
    private var videoView: VideoView? = null
    private var leftButton: SKButton? = null
    private var rightButton: SKButton? = null
    private var mediaPlayer: MediaPlayer? = null
    private var errorListenerSet = false

    private var flowId: String? = null
    private var leftButtonText: String? = null
    private var leftButtonUrl: String? = null
    private var rightButtonText: String? = null
    private var rightButtonUrl: String? = null

    /**
     * Starts at Long.MAX_VALUE, so any elapsed time computed before onResume or a click is
     * negative and max clamps it to zero.
     */
    private var playStartMillis = Long.MAX_VALUE
    /**
     * Milliseconds banked across pauses since the last click.
     */
    private var watchedMillis = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.first_use_registration_bonus_intro_screen, container, false)

        thumbnailView = root.findViewById(R.id.thumbnail_image)
        // The prepared listener is registered before the URI is set, so it is in place before
        // loading starts.
        videoView = root.findViewById<VideoView>(R.id.video_view)?.apply {
            setOnPreparedListener(this@FirstUseBonusIntroScreen)
            setVideoURI(buildVideoUri(root.context))
        }

        // The !! throws if the layout lacks this button.
        leftButton = root.findViewById<SKButton>(R.id.left_button)!!.apply {
            setOnClickListener(this@FirstUseBonusIntroScreen)
            // The layout's own text stays when TypeUtils.isEmpty reports the param empty.
            if (!TypeUtils.isEmpty(leftButtonText)) {
                setButtonText(leftButtonText)
            }
        }
        rightButton = root.findViewById<SKButton>(R.id.right_button)!!.apply {
            setOnClickListener(this@FirstUseBonusIntroScreen)
            if (!TypeUtils.isEmpty(rightButtonText)) {
                setButtonText(rightButtonText)
            }
        }
        logButtonImpressions()
        return root
    }

    fun hasNavigation(): Boolean = true

    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)
        flowId?.let { clientLogRecordToUpdate.setFlowId(it) }
    }

    override fun init(screenGlobals: ScreenGlobals, params: MutableMap<String, String>?) {
        // With null params every field stays null, so the buttons keep their layout text and
        // clicks open nothing.
        if (params != null) {
            flowId = params["flow_id"]
            leftButtonText = params["button_text_left"]
            leftButtonUrl = params["button_url_left"]
            rightButtonText = params["button_text_right"]
            rightButtonUrl = params["button_url_right"]
        }
    }

    fun buildVideoUri(context: Context): Uri {
        // Points at the raw resource inside this app's own package by resource id.
        return Uri.parse("android.resource://" + context.packageName + "/" + R.raw.intro_k4r_video)
    }

    fun logButtonImpressions() {
        // The same element numbers are used again in logButtonClick, pairing each button's
        // impression with its click.
        leftButton?.bindElement(EventData(248, 3), getEventLogger(), null)
        rightButton?.bindElement(EventData(249, 3), getEventLogger(), null)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.left_button -> {
                logButtonClick(248)
                // With no URL the click is still logged but nothing opens.
                leftButtonUrl?.let { getScreenGlobals().urlHandler.createRouter().handleUrl(it) }
            }
            R.id.right_button -> {
                logButtonClick(249)
                rightButtonUrl?.let { getScreenGlobals().urlHandler.createRouter().handleUrl(it) }
            }
        }
    }

    fun logButtonClick(uiElement: Int) {
        // Example: 2,000 ms banked by an earlier pause, then a resume at 10,000 and a click at
        // 14,500, logs 6,500 ms.
        watchedMillis += max(0L, System.currentTimeMillis() - playStartMillis)
        val eventData = EventData(uiElement, 7)
        eventData.setFlowId(flowId)
        // The watch time is carried in the event's expiration-time field.
        eventData.setExpirationTime(watchedMillis)
        getEventLogger().logEvent(eventData)
        // The count restarts from now, so the next click logs only the time after this one.
        watchedMillis = 0
        playStartMillis = System.currentTimeMillis()
    }

    override fun onPrepared(mp: MediaPlayer) {
        // A repeat callback for the player already held does nothing more.
        if (mediaPlayer == mp) return
        mediaPlayer = mp
        if (!errorListenerSet) {
            errorListenerSet = true
            // Returning true marks errors as handled, so VideoView does not show its own error
            // dialog.
            videoView?.setOnErrorListener { _, _, _ -> true }
        }
        mediaPlayer?.apply {
            isLooping = true
            setVolume(0f, 0f)
            setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // Hide the thumbnail once the first frame is rendered
                    thumbnailView?.visibility = View.GONE
                    true
                } else {
                    false
                }
            }
            // If start throws, no frame renders and the thumbnail stays visible.
            try {
                mediaPlayer?.start()
            } catch (e: Exception) {
            }
        }
    }

    override fun onPause() {
        // Banks the time since the last resume or click before playback pauses.
        watchedMillis += max(0L, System.currentTimeMillis() - playStartMillis)
        try {
            mediaPlayer?.pause()
        } catch (e: Exception) {
        }
        super.onPause()
    }

    override fun onResume() {
        // If this runs before onPrepared, mediaPlayer is still null, so only the timestamp is set
        // and playback begins later in onPrepared.
        playStartMillis = System.currentTimeMillis()
        try {
            mediaPlayer?.start()
        } catch (e: Exception) {
        }
        super.onResume()
    }

    override fun isAnalyticsEnabled(): Boolean = false
}
