/*
 * Opens the support web page inside the app's WalkInScreen for a given screen. openSupport takes
 * the support URL from AppConfig and appends the user id, session id and device details as query
 * parameters. It then puts that URL, a header title and a nav-bar flag in a string map inside a
 * ScreenLink. Finally it hands the link to the screen's activity to navigate. The user id is read
 * from the data store once, on first use, and reused afterwards.
 */
package com.melmetro.app.controllers

import android.net.Uri
import com.melmetro.app.R
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.AppConfig
import com.melmetro.app.screens.AppScreen
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.getUserIdSync
import com.melmetro.network.DeviceInfo2
import com.melmetro.network.SessionCredentials
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import app.webview.WalkInScreen

@Singleton
class SKDeskIntegrationController @Inject constructor (
    private val dataStore: MelmetroDataStore,
    val deviceInfo: DeviceInfo2,
    val appInfo: SessionCredentials
) {
    fun openSupport(appScreen: AppScreen?) {
        // Returns without navigating when there is no screen, and likewise below when the screen
        // has no base activity.
        if (appScreen == null) return

        val activity = appScreen.baseActivity ?: return

        val uriBuilder = Uri.parse(AppConfig.getConfig().supportUrl).buildUpon()
        uriBuilder.appendQueryParameter(USER_ID_KEY, userId)
        uriBuilder.appendQueryParameter(APP_STRING_KEY, appInfo.getSessionId())
        uriBuilder.appendQueryParameter(OS_STRING_KEY, deviceInfo.locale)
        uriBuilder.appendQueryParameter(DEVICE_MODEL_KEY, deviceInfo.model)
        uriBuilder.appendQueryParameter(DEVICE_ID_KEY, deviceInfo.deviceId)

        val outgoingLinkData = HashMap<String?, String?>()
        outgoingLinkData["url"] = uriBuilder.build().toString()
        outgoingLinkData["header_title"] = activity.getString(R.string.settings_screen_questions_and_support)
        // The map holds only strings, so the flag is passed as the text "false".
        outgoingLinkData["show_nav_bar"] = "false"
        val walkInScreenLink = ScreenLink(activity.javaClass, WalkInScreen::class.java, outgoingLinkData)
        activity.navigateTo(walkInScreenLink)
    }

    /**
     * Read synchronously the first time openSupport runs, then cached for the life of this
     * singleton instance.
     */
    private val userId: String by lazy { dataStore.getUserIdSync() }

    companion object {
        private const val USER_ID_KEY = "user_id"
        private const val APP_STRING_KEY = "app_string"
        private const val OS_STRING_KEY = "os_string"
        private const val DEVICE_MODEL_KEY = "device_model"
        private const val DEVICE_ID_KEY = "device_id"
    }
}
