package com.melmetro.app.webview

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.WebView
import app.webview.WalkInScreen
import com.facebook.FacebookActivity
import com.facebook.internal.NativeProtocol
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.launchHome
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.shownPromo
import com.melmetro.testing.waitFor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The web pages' bridge to the app, from home: the stand-in's web page promo in home's carousel, tapped at phone size,
 * opens the page in the app's web view ("webview", WalkInScreen, in DetailsActivity); its link to the next page opens
 * that one in the same web view screen. On each page the user votes (the page's api call reaches the stand-in), tells
 * a friend by SMS (the messaging app, which hands back its result: the page hears "sent"), adds a photo but backs out
 * of the camera (the page hears "canceled"), then adds two (camera, media scanner and crop hand in what a device would;
 * each is uploaded to the stand-in and the page hears "uploaded" with its count); before these it shares the page to
 * Facebook (Facebook's activity, handed back its success). The web engine is played by the test, as in WebViewScreenTest: it
 * reads each page from the stand-in and follows its links through the WebViewClient the screen installed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class WebBridgeTest : StandInTest() {
    /** The device's media store, as the media scanner answers: a scanned file gets a gallery item. */
    class DeviceMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
            putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + arg.hashCode()))
        }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 1
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val http = OkHttpClient()

    @Test
    fun aPageFromHomeAndOneItLinksCallTheApiTextTakePhotosAndShare() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val account = server.accountByEmail("ana@example.com")
        Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        // a device grants the manifest's internet permission at install (Facebook's share checks it)
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET)

        // from the launcher home: the web page promo, shown with its words at phone size, tapped
        val home = launchHome(app)
        shadowOf(app).clearNextStartedActivities()
        shownPromo(home.get(), "Summer poll: vote, share and add your photos").performClick()
        val next = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()

        var page = server.baseUrl() + "/web/pages/summer-poll"
        for ((title, calls) in listOf("Summer poll" to 1, "Photo contest" to 2)) {
            // the page in the app's web view, laid out at phone size
            val webView = waitFor { ((details.getTopScreen() as? WalkInScreen)?.view as? SKWebView)?.getChildAt(1) as? WebView }!!
            layOutAtPhoneSize(details.window)
            assertEquals(page, shadowOf(webView).lastLoadedUrl)
            val html = http.newCall(Request.Builder().url(page).build()).execute().body!!.string()
            assertTrue(html, html.contains("<h1>$title</h1><p>0 photos</p>"))
            val links = Regex("id=\"(\\w+)\" href=\"([^\"]+)\"").findAll(html).associate { it.groupValues[1] to it.groupValues[2] }
            val client = shadowOf(webView).webViewClient
            val follow = { link: String -> assertTrue(client.shouldOverrideUrlLoading(webView, links[link]!!)) }
            val pageHeard = { words: String -> waitFor { shadowOf(webView).lastLoadedUrl.takeIf { it.contains(words) } }!! }

            // the vote: the page's api call reaches the stand-in
            follow("vote")
            waitFor { account.apiCalls.size.takeIf { it == calls } }
            assertEquals("{\"page\":\"${page.substringAfterLast('/')}\",\"vote\":\"yes\"}", account.apiCalls.last())

            // the share: Facebook's share of the page opens, and hands back its success (the page's next links
            // run once it has ended)
            follow("share")
            val share = waitFor { shadowOf(details).nextStartedActivityForResult }!!
            assertEquals(FacebookActivity::class.java.name, share.intent.component?.className)
            assertTrue(share.intent.extras.toString(), share.intent.extras.toString().contains(page))
            shadowOf(details).receiveResult(share.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(share.intent, Bundle().apply { putString("post_id", "p-$calls") }, null))

            // tell a friend: the messaging app opens with the page's text; sent, it hands back its result
            follow("sms")
            val sms = shadowOf(details).nextStartedActivityForResult
            val text = sms.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("$title: $page", text.getStringExtra("sms_body"))
            shadowOf(details).receiveResult(sms.intent, Activity.RESULT_OK, null)
            assertEquals("javascript:smsDone(\"sent\")", pageHeard("sent"))

            // a photo: the user backs out of the camera
            follow("photo")
            val cancelled = shadowOf(details).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cancelled.intent.action)
            pageHeard("shown")
            shadowOf(details).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
            pageHeard("canceled")
            // two photos: each taken (the camera writes its file), scanned into the gallery, cropped and uploaded
            for (photos in 1..2) {
                follow("photo")
                val capture = shadowOf(details).nextStartedActivityForResult
                File(capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).apply { parentFile!!.mkdirs() }
                    .writeBytes(byteArrayOf(0xff.toByte(), 0xd8.toByte(), 0xff.toByte(), 0xd9.toByte()))
                shadowOf(details).receiveResult(capture.intent, Activity.RESULT_OK, null)
                val crop = waitFor { shadowOf(details).nextStartedActivityForResult }!!
                assertEquals("com.android.camera.action.CROP", crop.intent.action)
                shadowOf(details).receiveResult(crop.intent, Activity.RESULT_OK,
                    Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)))
                assertTrue(pageHeard("{\\\"photos\\\":$photos}").startsWith("javascript:photoDone(\"uploaded\""))
            }
            val shown = http.newCall(Request.Builder().url(page).build()).execute().body!!.string()
            assertTrue(shown, shown.contains("<p>2 photos</p>"))

            // the page's link to the next page opens it in the same web view screen
            if (links.containsKey("next")) {
                page = server.baseUrl() + "/web/pages/photo-contest"
                follow("next")
                waitFor { (details.getTopScreen() as? WalkInScreen)?.url?.takeIf { it == page } }!!
            }
        }
    }
}
