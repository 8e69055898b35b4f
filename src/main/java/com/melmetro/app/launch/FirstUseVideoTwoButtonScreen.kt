/*
 * Shows a launch screen whose background video loops muted behind a thumbnail, with two buttons
 * that route to the register or login screen of LoginRegistrationActivity. init stores the flow
 * id, createScreen wires up the views and click handlers, and onPrepared sizes the video view and
 * starts playback once the player is ready. Visible time is summed across onScreenDidShow and
 * onScreenWillHide pairs. It is logged with the flow id when either button is clicked.
 */
package com.melmetro.app.launch

import analytics.EventData
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.core.view.ViewCompat
import com.melmetro.app.R
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.activities.LoginRegistrationActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.registration.LoginScreen
import com.melmetro.app.registration.RegisterScreen
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.widget.SKButton
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A full-screen launch screen with a looping, muted background video, a thumbnail overlay,
 * and two action buttons (create account and sign in).
 *
 * The thumbnail image is hidden once the video starts rendering.
 *
 * Screen params:
 *   - flow_id
 *   - button_text_left, button_url_left, button_text_right, button_url_right (read, not used)
 */
class FirstUseVideoTwoButtonScreen : AppScreen(),MediaPlayer.OnPreparedListener{

    private var flowId : String? = null
    /**
     * Milliseconds the screen has been visible since the last logged click; only recordInteraction
     * resets it to zero.
     */
    private var accumulatedMillis : Long = 0
    /**
     * Long.MAX_VALUE means no visible interval is open: now minus it is negative, so max(0, …)
     * adds nothing until onScreenDidShow stores a real start time.
     */
    private var resumedAtMillis : Long = Long.MAX_VALUE

    private var thumbnailImage : ImageView? = null
    private var videoView : VideoView? = null
    private var mediaPlayer : MediaPlayer? = null
    /**
     * Set by the first onPrepared, so the layout resize and error listener are applied only once.
     */
    private var videoPrepared = false
    private lateinit var createAccountButton: SKButton
    private lateinit var signInButton: SKButton

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val screenView = inflater.inflate(R.layout.first_use_video_two_button_screen, container, false)
        thumbnailImage = screenView.findViewById(R.id.thumbnail_image)
        videoView = screenView.findViewById(R.id.background_video_view)
        videoView?.setOnPreparedListener(this)
        videoView?.setVideoURI(getVideoUri(screenView.context))
        createAccountButton = screenView.findViewById(R.id.create_account_button)
        signInButton = screenView.findViewById(R.id.sign_in_button)
        // bindButtons reads both lateinit buttons, so it must follow the two findViewById calls or
        // it throws UninitializedPropertyAccessException.
        bindButtons()
        createAccountButton.setOnClickListener { view -> openCreateAccount(view) }
        signInButton.setOnClickListener { view -> openSignIn(view) }
        return screenView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        BaseActivity.applyWindowInsets(view)
        ViewCompat.requestApplyInsets(view)
    }

    override fun isHeaderVisible() = false

    override fun isBackButtonEnabled(): Boolean {
        return true
    }

    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)

        flowId?.let {
            clientLogRecordToUpdate.setFlowId(it)
        }
    }

    /**
     * With null params flowId stays null, so clicks send no flow_id extra and log records get no
     * flow id.
     */
    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        if (params == null)
            return

        flowId = params["flow_id"]

        consumeParam(params["button_text_left"])
        consumeParam(params["button_url_left"])
        consumeParam(params["button_text_right"])
        consumeParam(params["button_url_right"])
    }

    private fun bindButtons() {
        createAccountButton.bindElement(EventData(42, 7), getEventLogger(), null)
        signInButton.bindElement(EventData(314, 7), getEventLogger(), null)
    }

    // Button params are read but not used by this screen.
    private fun consumeParam(@Suppress("UNUSED_PARAMETER") param: String?) {
    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id, so the video
     * is read from the app's own resources.
     */
    private fun getVideoUri(context: Context): Uri {
        return Uri.parse("android.resource://" + context.packageName + "/" + R.raw.intro_video)
    }

    /**
     * Example: shown at 10,000 ms and clicked at 13,500 ms adds 3,500 to any earlier visible time.
     * The total is sent as the event's expiration time, then the counter resets and the interval
     * closes, so a second click logs only new time.
     */
    private fun recordInteraction(element : Int) {
        val now = System.currentTimeMillis()
        accumulatedMillis += max(0L, now - resumedAtMillis)
        val event = EventData(element, 7)
        event.setFlowId(flowId)
        event.setExpirationTime(accumulatedMillis)
        getEventLogger().logEvent(event)
        accumulatedMillis = 0
        resumedAtMillis = Long.MAX_VALUE
    }

    fun openCreateAccount(view: View) {
        recordInteraction(248)
        val extras = HashMap<String, String>()
        // flow_id is copied only when present; the same map is both encoded into the link and
        // passed to dispatch.
        flowId?.let { extras["flow_id"] = it }
        val url = ScreenLink(
            LoginRegistrationActivity::class.java,
            RegisterScreen::class.java,
            extras
        ).toUriString()
        getScreenGlobals().urlHandler.createRouter().dispatch(url, extras)
    }

    fun openSignIn(view: View) {
        recordInteraction(249)
        val extras = HashMap<String, String>()
        flowId?.let { extras["flow_id"] = it }
        val url = ScreenLink(
            LoginRegistrationActivity::class.java,
            LoginScreen::class.java,
            extras
        ).toUriString()
        getScreenGlobals().urlHandler.createRouter().dispatch(url, extras)
    }


    override fun onPrepared(mp: MediaPlayer) {
        // A repeat callback for the same player returns early, so the looping setup and start are
        // not redone.
        if (mediaPlayer == mp)
            return

        mediaPlayer = mp
        if (!videoPrepared) {
            videoPrepared = true
            videoView?.let {
                // Example: a 1920x1080 video gives vh 0.5625 and a 1080x1920 view gives ch about
                // 1.78. Since vh < ch the height stays 1920 and the width becomes 1920 / 0.5625 =
                // 3413, so the view keeps the video's ratio while covering its old bounds.
                val vh = mp.videoHeight.toFloat() / mp.videoWidth
                val ch = it.height.toFloat() / it.width
                val lp = it.layoutParams
                if (lp != null) {
                    if (vh < ch) {
                        lp.height = it.height
                        lp.width = (it.height / vh).roundToInt()
                    } else {
                        lp.width = it.width
                        lp.height = (it.width * vh).roundToInt()
                    }
                }
                it.setOnErrorListener{mp,what,extra -> onVideoError(mp, what, extra)}
            }
        }
        // Runs for every new player, not only the first, so a replacement player is also muted,
        // looped and started; any exception from start is ignored.
        mediaPlayer?.let {
            // play the background video muted and looping
            it.isLooping = true
            it.setVolume(0f, 0f)
            it.setOnInfoListener{mp, what, extra -> onVideoInfo(mp, what, extra)}
            try {it.start()} catch (e : Exception) { }
        }
    }

    /**
     * Returning true keeps VideoView from showing its own error dialog, and the thumbnail stays
     * visible.
     */
    fun onVideoError(mp: MediaPlayer?, what: Int, extra: Int) : Boolean {
        // every playback error is reported as handled
        return true
    }

    /**
     * Only the rendering-start code is consumed; every other info code returns false.
     */
    fun onVideoInfo(mp: MediaPlayer?, what: Int, extra: Int) : Boolean {
        // this one just means the thumbnail dissapears...
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // we started rendering... dissapear the thumbnail image if visible...
            thumbnailImage?.setVisibility(View.GONE)
            return true
        }
        return false
    }

    /**
     * Closes the visible interval into accumulatedMillis before pausing, so time spent hidden is
     * not counted.
     */
    override fun onScreenWillHide() {
        val now = System.currentTimeMillis()
        accumulatedMillis += max(0L, now - resumedAtMillis)
        try { mediaPlayer?.pause() } catch (e : Exception) {}
        super.onScreenWillHide()
    }

    /**
     * Opens a new visible interval. Before onPrepared the stored player is null and nothing starts
     * here.
     */
    override fun onScreenDidShow() {
        resumedAtMillis = System.currentTimeMillis()
        try { mediaPlayer?.start() } catch (e : Exception) {}
        super.onScreenDidShow()
    }


}
