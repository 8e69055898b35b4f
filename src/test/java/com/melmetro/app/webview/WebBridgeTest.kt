package com.melmetro.app.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import app.webview.WalkInScreen
import com.facebook.FacebookActivity
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The web pages' bridge to the app, as a signed-in user's in-app web view follows a page's sk: links (the web engine is
 * played by the test, as in WebViewScreenTest): `apicall` posts the page's data to the stand-in, `share_facebook`
 * opens Facebook's share (its web dialog, no Facebook app here), and in the older web view screen `camera` starts the
 * camera's capture and calls the page back ("shown", then "canceled" when the user backs out of the camera).
 */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest : StandInTest() {
    private fun webViewOf(view: View?) = (view as SKWebView).getChildAt(1) as WebView

    @Test
    fun thePagesCallTheApiShareAndTakeAPhoto() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val account = server.accountByEmail("ana@example.com")

        val page = PageIdentifierV2(DetailsActivity::class.java, WebViewScreen::class.java,
            WebViewScreen.skParams("https://help.example/poll", false, 0, "Poll"))
        val details = Robolectric.buildActivity(DetailsActivity::class.java,
            Intent(app, DetailsActivity::class.java).putExtra("page_identifier", page)).setup().get()
        val webView = webViewOf((details.getTopScreen() as WalkInScreen).view)
        val client = shadowOf(webView).webViewClient

        // two api calls with the page's data reach the stand-in
        for (answer in listOf("yes", "no")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, "sk://apicall?data=" + Uri.encode("{\"poll\":\"$answer\"}")))
            idleUntil("the api call") { account.apiCalls.size == (if (answer == "yes") 1 else 2) }
        }
        assertEquals(listOf("{\"poll\":\"yes\"}", "{\"poll\":\"no\"}"), account.apiCalls)

        // sharing to Facebook opens its share activity (a device grants the manifest's internet permission at install)
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET)
        shadowOf(app).clearNextStartedActivities()
        assertTrue(client.shouldOverrideUrlLoading(webView, "sk://share_facebook?sharing_url=" +
            Uri.encode("https://help.example/poll") + "&sharing_details=Vote&origin_element=12"))
        var next: Intent? = null
        idleUntil("the share") { shadowOf(details).nextStartedActivity?.also { next = it } != null }
        assertEquals(FacebookActivity::class.java.name, next!!.component?.className)

        // the older web view screen's page takes a photo
        assertTrue(client.shouldOverrideUrlLoading(webView, "sk://screen/main/webview?url=" + Uri.encode("https://help.example/photo")))
        idleUntil("the photo page") { details.getTopScreen() is WebViewScreen }
        val photoPage = webViewOf((details.getTopScreen() as WebViewScreen).view)
        assertTrue(shadowOf(photoPage).webViewClient.shouldOverrideUrlLoading(photoPage,
            "sk://camera?callback=photoDone&post_url=" + Uri.encode(server.baseUrl() + "/photos")))
        val capture = shadowOf(details).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertTrue(shadowOf(photoPage).lastLoadedUrl, shadowOf(photoPage).lastLoadedUrl.startsWith("javascript:photoDone("))
        assertTrue(shadowOf(photoPage).lastLoadedUrl.contains("shown"))
        // the user backs out of the camera
        shadowOf(details).receiveResult(capture.intent, Activity.RESULT_CANCELED, null)
        assertTrue(shadowOf(photoPage).lastLoadedUrl.contains("canceled"))
    }
}
