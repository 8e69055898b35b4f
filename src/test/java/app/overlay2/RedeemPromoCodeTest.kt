package app.overlay2

import android.content.Intent
import android.view.View
import com.google.gson.JsonParser
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.DataResponse
import com.melmetro.app.fetchers.api.IAPICallback
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Promo code entry: a signed-in user opens the redeem-promo-code link (as the home's referral banner does), enters
 * a friend's code in the overlay and applies it at the stand-in; the user's first walk-in then brings the invite
 * bonus to both sides.
 */
@RunWith(RobolectricTestRunner::class)
class RedeemPromoCodeTest : StandInTest() {
    private fun call(path: String, userId: String?): String = OkHttpClient().newCall(Request.Builder()
        .url(server.baseUrl() + path).post("device_id=friend".toRequestBody())
        .apply { if (userId != null) header("X-User-Id", userId) }.build()).execute().use { it.body!!.string() }

    @Test
    fun anEnteredPromoCodeBringsTheInviteBonus() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        // a friend's account and promo code at the stand-in
        val friend = JsonParser.parseString(call("/melmetro/v1/user/create_guest", null)).asJsonObject["user_id"].asString
        val code = JsonParser.parseString(call("/melmetro/v1/friends/invite_promo_code_info", friend))
            .asJsonObject["promo_code"].asString

        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        Robolectric.buildActivity(HomeActivity::class.java, next).setup()

        // the referral banner's link opens the overlay; the code is typed and applied
        app.screenGlobals.urlHandler.createRouter().handleUrl(DeepLinkRouter.buildSkUrl("redeem_promo_code", null))
        idleUntil("the promo code overlay") { ShadowDialog.getLatestDialog() is RedeemPromoCodeOverlay }
        val overlay = ShadowDialog.getLatestDialog() as RedeemPromoCodeOverlay
        layOutAtPhoneSize(overlay.window!!)
        overlay.promoCodeEditText.setText(code.lowercase())
        assertEquals(code, overlay.promoCodeEditText.text.toString())
        layOutAtPhoneSize(overlay.window!!)
        overlay.applyButton.performClick()
        idleUntil("the applied code") { overlay.checkMark.visibility == View.VISIBLE }
        assertEquals(friend, server.account(userId).invitedBy)

        // the first walk-in: the store's 50 kicks and the invite's 250 for the user, 250 for the friend
        var answer: DataResponse? = null
        app.screenGlobals.apiManager.fetch(LocationsCheckinRequest().apply { locationId = "5001" }, object : IAPICallback {
            override fun receivedResponse(request: IAPIObject?, response: DataResponse?) {}
            override fun completedResponse(request: IAPIObject?, response: DataResponse?) { answer = response }
        })
        idleUntil("the walk-in") { answer != null }
        assertEquals(300, app.profilePoints.coinsBalance)
        assertEquals(250, server.kicksBalance(friend))
    }
}
