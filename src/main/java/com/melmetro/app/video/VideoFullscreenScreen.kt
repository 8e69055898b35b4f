/*
 * Hosts a fullscreen video screen built from navigation parameters. init copies the video URL, id,
 * type and kick amount into a fresh TileInfoV2 and subscribes to EventExitFullScreen.
 * onScreenDidShow hands that tile to the shared VideoController before calling closeVideo. The
 * exit event navigates to BrowseScreen inside HomeActivity, and onDestroy drops the subscription.
 */
package com.melmetro.app.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melmetro.app.R
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import java.util.HashMap

class VideoFullscreenScreen : AppScreen(), INotificationObserver {

    private var videoController: VideoController? = null
    var tileInfo: TileInfoV2? = null
    private var notificationCenter: NotificationCenter? = null

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.browse_screen, container, false)
    }
    
    /**
     * Accepts an optional leading minus followed by at least one character that Character.isDigit
     * accepts: "-12" and "7" pass, while "", "-" and "1a" fail.
     */
    fun isNumericString(str: String?): Boolean {
        if (str.isNullOrEmpty()) return false
        if (str.length == 1 && str[0] == '-') return false
        
        // Digit checking starts at index 1 when the string begins with a minus sign.
        val lastIndex = if (str[0] == '-') 1 else 0
        for (i in lastIndex until str.length) {
            if (!Character.isDigit(str[i])) return false
        }
        
        return true
    }

    override fun onNotification(event: String?, notifier: HashMap<String, Any>?) {
        if ("EventExitFullScreen" == event) {
            val link = ScreenLink(HomeActivity::class.java, BrowseScreen::class.java, params)
            val baseActivity = getBaseActivity()
            baseActivity?.navigateTo(link)
        }
    }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        videoController = screenGlobals.videoController
        tileInfo = TileInfoV2()
        
        if (params != null) {
            tileInfo?.videoUrl = params["video_url"]
            tileInfo?.videoId = params["video_id"]
            
            // Non-numeric or absent values leave videoUrlType and kickAmount at whatever
            // TileInfoV2 holds by default.
            if (isNumericString(params["video_type"])) {
                tileInfo?.videoUrlType = params["video_type"]?.toInt()
            }
            
            if (params["kick_amount"] != null && 
                isNumericString(params["kick_amount"])
            ) {
                tileInfo?.kickAmount = params["kick_amount"]?.toInt()
            }
        }
        
        notificationCenter = screenGlobals.notificationCenter
        // Paired with removeObserver in onDestroy, so the screen stops receiving the exit event
        // once destroyed.
        notificationCenter?.addSyncObserver(this, "EventExitFullScreen")
    }

    override fun onDestroy() {
        notificationCenter?.removeObserver(this)
        super.onDestroy()
    }

    override fun onScreenDidShow() {
        super.onScreenDidShow()
        videoController?.applyTileInfo(tileInfo)
        videoController?.closeVideo()
    }
}
