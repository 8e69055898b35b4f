package com.melmetro.app.logging

import android.content.Intent
import android.os.Looper
import app.analytics.AnalyticsKeys
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.screens.ScreenInfo
import com.melmetro.app.store.StoreDetailsScreen
import com.google.gson.JsonObject
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.waitFor
import com.melmetro.logging.Area
import com.melmetro.logging.ConfigurationProvider
import com.melmetro.logging.EventLogger
import com.melmetro.logging.LogFilter
import com.melmetro.logging.LogMessage
import com.melmetro.logging.LoggerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Event logging to the API: a signed-in user opens a store's details (the store link); the screen's UserEventLogger
 * logs the page show (action 1, the screen's enum and its location_id) into the app's SKLogger. When the user leaves
 * the app, the session ends: the records are saved to the log table on disk (SKDiskLogger) and uploaded to the
 * stand-in's client log. The page's analytics screen view names the screen. The test plays an active network with
 * internet.
 */
@RunWith(RobolectricTestRunner::class)
class UserEventLoggingTest : StandInTest() {
    private fun JsonObject.int(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asInt

    @Test
    fun aStoreDetailsShowIsLoggedAndUploadedWhenTheUserLeavesTheApp() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-02")
        val userId = server.accountByEmail("ana@example.com").userId

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The analytics screen views, as the app's event logger hands them to an appender.
        val screenViews = ConcurrentLinkedQueue<String?>()
        val analytics = object : LogFilter {
            override fun isAreaActive2(areas: Long, configurationProvider: ConfigurationProvider) = areas == Area.ANALYTIC.value
            override fun shouldLog2(message: LogMessage, configurationProvider: ConfigurationProvider) = true
            override fun isEnabled2(configurationProvider: ConfigurationProvider) = true
            override fun log(message: LogMessage, configurationProvider: ConfigurationProvider) {
                if (message.getStringParam(EventLogger.EVENT_TYPE_KEY) == "20001")
                    screenViews.add(message.getStringParam(AnalyticsKeys.SCREEN_NAME))
            }
        }
        LoggerManager.getInstance().eventLogger.addAppender(analytics)
        shadowOf(app).clearNextStartedActivities()
        app.screenGlobals.urlHandler.createRouter()
            .handleUrl("sk://screen/details/store_details?location_id=5001&chain_id=301&is_online_store=0")
        val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
        assertTrue(details.get().getTopScreen() is StoreDetailsScreen)
        waitFor { details.get().getTopScreen()?.view }
        assertEquals("Store Details", waitFor { screenViews.firstOrNull { it == "Store Details" } })
        LoggerManager.getInstance().eventLogger.appenders.remove(analytics)

        // The user leaves the app: every activity stops, and a second later the session ends.
        for (controller in listOf(splash, home, details)) controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // The page show as UserEventLogger builds it: the screen's enum and its primary parameter (location_id).
        val shown = waitFor { server.clientLogRecords().firstOrNull {
            it.int("screen") == ScreenInfo.ScreenEnumStoreDetails && it.int("action") == 1 && it.has("location_id") } }
        assertNotNull("the store details' page show at the stand-in", shown)
        assertEquals("5001", shown!!.get("location_id").asString)
        assertEquals(userId, shown.get("user_id").asString)
    }
}
