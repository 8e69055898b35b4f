package com.melmetro.app.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import analytics.EventData
import app.device.ConnectivityChecker
import app.result2.Result2
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.url.FirebaseDynamicLinkHandler
import com.melmetro.app.util.INotificationObserver
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DeeplinkInvisibleActivity : BaseActivity(), INotificationObserver {

    private val dynamicLinkHandler = FirebaseDynamicLinkHandler()

    override fun getTopScreen(): AppScreen? {
        return null
    }

    override fun navigateToPage(pageIdentifier: ScreenLink): Boolean {
        return false
    }

    override fun setRootScreenForCurrentActivity(screenClass: Class<out AppScreen>?, params: Map<String, String>?) {
    }

    override fun handleOnCreate() {
        super.handleOnCreate()
        processIntent(intent)
    }

    /**
     * If the intent carries a dynamic link, resolve that link first.
     */
    private fun processIntent(intent: Intent?) {
        // A null intent has no link to route, so the activity closes without logging.
        if (intent == null) {
            finish()
            return
        }
        trackAction(77)
        if (dynamicLinkHandler.isDynamicLinkUrl(intent.data)) {
            handleDynamicLink(intent.data)
        } else {
            routeIntent(intent)
        }
    }

    private fun trackAction(action: Int) {
        val eventData = EventData()
        eventData.setAction(action)
        screenGlobals.eventLogger?.logEvent(eventData.values)
    }


    /**
     * Resolves the dynamic link; on success the resolved Uri is routed, on error this activity is finished.
     */
    private fun handleDynamicLink(intentData: Uri?) {
        dynamicLinkHandler.getDynamicLink(intentData).observe(this) { result ->
            if (result is Result2.Success<*>) {
                // The resolved Uri replaces the data on this activity's own intent, so routing
                // sees the target and not the dynamic link. Results that are neither Success nor
                // Error leave the activity open.
                intent.data = result.value as Uri
                routeIntent(intent)
            } else if (result is Result2.Error) {
                finish()
            }
        }
    }

    private fun routeIntent(intent: Intent) {
        // The match is exact on the full string of the data Uri. A null Uri gives "null", so it
        // never matches.
        val settingsDeeplinkUri = "${intent.data}" == SETTINGS_DEEPLINK_URI
        if (settingsDeeplinkUri) {
            // The settings link is handled here and never reaches the splash or launch state.
            // This path finishes the activity after opening the settings.
            ConnectivityChecker.openAppSettings(this)
            finish()
            return
        }
        val currentActivity = screenGlobals.appActivityManager?.getForegroundHomeActivity()
        val isRegistered = screenGlobals.userAccount?.isRegistered() == true
        val hasAccount = screenGlobals.userAccount?.accountExists() == true
        // A home activity that is finishing counts as absent. Registration and account existence
        // must both be true, and a missing userAccount counts as false.
        if (currentActivity == null || currentActivity.isFinishing || !isRegistered || !hasAccount) {
            // Without a live foreground activity and a registered account, start over from the splash screen.
            launchSplash(intent.data)
            return
        }
        // Pass the current Intent to the launch state to handle the link.
        screenGlobals.appLaunchController?.launchState?.parseIntent(intent)
        finish()
    }

    /**
     * Launch the SplashActivity with the intent data in a fresh task.
     */
    private fun launchSplash(intentData: Uri?) {
        val launcherActivity = Intent(this, SplashActivity::class.java)
        // CLEAR_TASK only takes effect together with NEW_TASK, so the splash starts in a fresh
        // task with the old one cleared.
        launcherActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        launcherActivity.data = intentData

        // On Android 10 the splash screen is started after a short delay while the whole task is finished.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // Android 10 only: finishAffinity() runs at once and clears this task, and the splash
            // is started 200 ms later from a new Handler on the main thread.
            Handler().postDelayed({ startActivity(launcherActivity) }, 200)
            finishAffinity()
        } else {
            startActivity(launcherActivity)
            finish()
        }
    }

    override fun onNotification(key: String?, data: HashMap<String, Any>?) {
        // do nothing.
    }

    companion object {
        private const val TAG = "DeeplinkInvisibleActivity"
        private const val SETTINGS_DEEPLINK_URI = "melmetro://open_settings"
    }
}
