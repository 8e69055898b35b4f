/*
 * Plays a video tile full screen using the shared VideoController and DialogsManager taken from
 * screenGlobals. Creation sets the layout, keeps the screen on, builds a ScreenLogger from intent
 * extras, binds the player and close button, then plays the controller's current tile. While
 * resumed, a connectivity receiver stops playback and offers a no-network dialog whose action
 * leaves fullscreen; pausing unregisters it and pauses for ads, and back or close stops playback
 * and exits fullscreen. Navigation requests are refused and no root screen is set.
 */
package com.melmetro.app.activities

import app.analytics.AnalyticsTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.newrelic.agent.android.NewRelic
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.video.VideoController
import java.lang.ref.WeakReference
import app.screen.registry.ScreenRegistry

@StabilityInferred(parameters = 0)
class VideoFullscreenActivity : BaseActivity() {
    lateinit var closeBtn: Button
    var eventLogger: ScreenLogger? = null
    var isLookbook: Boolean = false
    private var videoController: VideoController? = null
    lateinit var videoPlayer: StyledPlayerView
    var dialogManager: DialogsManager? = null

    /**
     * Registered in handleOnResume and unregistered in handleOnPause, so it reacts only while the
     * activity is resumed; a null active network counts as disconnected.
     */
    private val connectivityReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val connectivityManager =
                    context.getSystemService("connectivity") as ConnectivityManager
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
                if (!isConnected) {
                    videoController?.stopPlayback()
                    // Playback is stopped before the dialog appears; its action receives the
                    // dialog's weak reference, leaves fullscreen and dismisses the dialog.
                    dialogManager?.createDialog(
                        true,
                        null,
                        getString(R.string.common_alert_no_network),
                        getString(R.string.common_alert_ok),
                        { exitAndDismiss(it) },
                        null
                    )
                }
            }

            private fun exitAndDismiss(
                it: WeakReference<*>?
            ) {
                videoController?.exitFullscreen()
                SKDialogFragment.dismissDialog(it)
            }
        }

    /**
     * Must run after setContentView in handleOnCreate, since the lateinit views are assigned only
     * here.
     */
    fun bindViews() {
        videoPlayer = findViewById(R.id.videoPlayer)
        closeBtn = findViewById(R.id.closeBtn)
        closeBtn.setOnClickListener { onCloseClicked() }
    }

    override fun getTopScreen(): AppScreen? = null

    fun initControllers() {
        videoController = screenGlobals.videoController
        dialogManager = screenGlobals.dialogsManager
    }

    override fun navigateToPage(pageIdentifier: ScreenLink): Boolean {
        return false
    }

    /**
     * Plays only when the controller already holds a tile; otherwise nothing starts.
     */
    fun playFeaturedVideo() {
        val tileInfo = videoController?.tileInfo
        if (tileInfo != null) {
            videoController?.playTile(
                tileInfo,
                videoPlayer,
                "Discover Video"
            )
        }
    }

    /**
     * The title holder is released before super and the exit event posted after it, both only when
     * finishing; pauseForAd runs on every pause.
     */
    override fun handleOnPause() {
        unregisterReceiver(connectivityReceiver)
        if (this.isFinishing) {
            val titleHolder = videoController?.videoTitleHolder
            titleHolder?.release()
        }
        super.handleOnPause()
        if (this.isFinishing) {
            videoController?.postExitFullscreenEvent()
        }
        videoController?.pauseForAd()
    }

    override fun handleOnResume() {
        super.handleOnResume()
        // Registered again on each resume to match the unregister in handleOnPause; Lookbook
        // screen views are logged only when the intent set IS_LOOKBOOK.
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(connectivityReceiver, filter)
        videoController?.resumeIfPaused()
        if (this.isLookbook) {
            AnalyticsTracker.logScreenView("Lookbook")
        }
    }

    override fun setRootScreenForCurrentActivity(screenClass: Class<out AppScreen?>?, params: MutableMap<String?, String?>?) {
    }

    /**
     * Stopping playback and leaving fullscreen run after super's back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        videoController?.stopPlayback()
        videoController?.exitFullscreen()
    }

    override fun handleOnCreate() {
        super.handleOnCreate()
        setContentView(R.layout.video_full_screen_layout)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // If the first attempt throws, the exception is recorded, screenGlobals is taken again
        // from SKApp and the call retried; a second failure propagates.
        try {
            initControllers()
        } catch (e: Exception) {
            NewRelic.recordHandledException(e)
            val app = this.application as SKApp
            screenGlobals = app.screenGlobals
            initControllers()
        }

        val extras: Bundle? = this.intent.getExtras()
        // The logger is built only when the page identifier's screen key resolves to a registered
        // screen enum; otherwise eventLogger stays null.
        if (extras != null) {
            this.isLookbook = extras.getBoolean("IS_LOOKBOOK")
            val curLink = ScreenLink.fromJson(extras.getString("ParamPageIdentifier"))
            val screenClass = ScreenRegistry.getInstance().getScreenClass(curLink.screenKey)
            val screenEnum = ScreenRegistry.getInstance().getScreenEnum(screenClass)
            if (screenEnum != null) {
                this.eventLogger = ScreenLogger(
                    screenGlobals.eventLogger,
                    screenGlobals.deviceInfo,
                    screenGlobals.userAccount,
                    screenGlobals.screenTransitionPerformanceLogger, null, screenEnum
                )
                this.eventLogger!!.setTrackingUrlManager(screenGlobals.trackingUrlManager)
            }
        }

        getWindow()
            .getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black))
        // The controller observes this activity's lifecycle; the views are bound before playback
        // because playFeaturedVideo reads the lateinit videoPlayer.
        videoController?.let { lifecycle.addObserver(it) }
        bindViews()
        playFeaturedVideo()
    }

    /**
     * The close button behaves exactly like back.
     */
    private fun onCloseClicked() {
        onBackPressed()
    }

}
