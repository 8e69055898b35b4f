package com.melmetro.app.webview

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import app.rewards.mall.RewardsMallScreen
import app.webview.WalkInScreen
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The in-app web view, opened as a screen opens it (goToScreen(WebViewScreen::class, WebViewScreen.skParams(...)) in
 * DetailsActivity; both screen registries show the "webview" key as WalkInScreen). The sk: links its page follows go
 * through the app's router: sk://screen/main/rewards_mall opens the reward mall; sk://screen/main/webview?url=... opens
 * the next page in place, in the same web view screen, whose sk://close closes the activity. The web engine is played by the test: Robolectric's WebView loads nothing, so the test follows the
 * links as the page would, through the WebViewClient each screen installed.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewScreenTest : StandInTest() {
    private fun webViewOf(view: View?) = (view as SKWebView).getChildAt(1) as WebView

    @Test
    fun thePagesSkLinksOpenScreensAndCloseTheWebView() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // the launcher's last step (after the guest account): first use, which would otherwise start during this test
        idleUntil("the first-use screens") { shadowOf(app).nextStartedActivity != null }
        shadowOf(app).clearNextStartedActivities()

        val rules = "https://help.example/how-it-works"
        val page = PageIdentifierV2(DetailsActivity::class.java, WebViewScreen::class.java,
            WebViewScreen.skParams(rules, false, 0, "Rules"))
        val detailsController = Robolectric.buildActivity(DetailsActivity::class.java,
            Intent(app, DetailsActivity::class.java).putExtra("page_identifier", page)).setup()
        val details = detailsController.get()
        val walkIn = details.getTopScreen() as WalkInScreen
        val webView = webViewOf(walkIn.view)
        assertEquals(rules, shadowOf(webView).lastLoadedUrl)

        // the page follows a link to the reward mall
        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "sk://screen/main/rewards_mall"))
        var next: Intent? = null
        idleUntil("the next activity") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(RewardActivity::class.java.name, next!!.component?.className)
        detailsController.pause()
        val mall = Robolectric.buildActivity(RewardActivity::class.java, next).setup()
        assertTrue(mall.get().getTopScreen() is RewardsMallScreen)
        mall.pause()
        detailsController.resume()

        // back on the page, a link to another web page opens it in this activity, in the same web view screen
        val terms = "https://help.example/terms"
        assertTrue(client.shouldOverrideUrlLoading(webView, "sk://screen/main/webview?url=" + Uri.encode(terms)))
        idleUntil("the second web view") { (details.getTopScreen() as? WalkInScreen)?.url == terms }
        val second = webViewOf((details.getTopScreen() as WalkInScreen).view)
        assertEquals(terms, shadowOf(second).lastLoadedUrl)

        // its page's close link closes the activity
        assertFalse(details.isFinishing)
        assertTrue(shadowOf(second).webViewClient.shouldOverrideUrlLoading(second, "sk://close"))
        assertTrue(details.isFinishing)
    }
}
