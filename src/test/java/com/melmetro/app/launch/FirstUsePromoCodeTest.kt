package com.melmetro.app.launch

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import com.google.gson.JsonParser
import com.melmetro.app.R
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.store.storerefactor.VirtualStoresScreen
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.node
import com.melmetro.testing.waitFor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * First use's promo code at phone size: the field shows its hint over its subtext; a code nobody has is refused with the stand-in's message under the field; a
 * friend's code is applied (the friend is the inviter at the stand-in), the referral code and the entered code are
 * kept, and after first use home's online tab shows the referral success banner with the code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
class FirstUsePromoCodeTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, sleepMs = 50, what = what)

    private fun call(path: String, userId: String?): String = OkHttpClient().newCall(Request.Builder()
        .url(server.baseUrl() + path).post("device_id=friend".toRequestBody())
        .apply { if (userId != null) header("X-User-Id", userId) }.build()).execute().use { it.body!!.string() }

    /** The Compose views on or under [view]. */
    private fun composeRoots(view: View): List<View> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aFriendsPromoCodeIsKeptAndShownOnHomesBanner() {
        val activity = firstUseOf("first_use_promo_code", "first_use_v3_registration_intro")
        val app = activity.application as SKApp
        // a friend's account and promo code at the stand-in
        val friend = JsonParser.parseString(call("/melmetro/v1/user/create_guest", null)).asJsonObject["user_id"].asString
        val code = JsonParser.parseString(call("/melmetro/v1/friends/invite_promo_code_info", friend))
            .asJsonObject["promo_code"].asString

        val promo = waitFor { (activity.topScreen as? FirstUsePromoCodeScreen)?.takeIf { it.requireView().height > 0 } }!!
        val field = promo.requireView().findViewById<EditText>(R.id.promo_code_text)
        val apply = promo.requireView().findViewById<View>(R.id.next_button)
        val subtext = promo.requireView().findViewById<TextView>(R.id.input_subtext_or_error)
        // the field, shown with its hint, over its subtext
        layOutAtPhoneSize(activity.window)
        assertShown(field)
        assertEquals(app.getString(R.string.first_use_promo_code_screen_hint), field.hint.toString())
        assertShown(subtext, app.getString(R.string.first_use_promo_code_screen_subtext))
        assertInOrder(field, subtext, apply)
        // a code nobody has: the stand-in's refusal under the field
        field.setText("NOSUCHCODE")
        tapShown(activity, apply, app.getString(R.string.first_use_promo_code_screen_apply_code))
        assertNotNull(waitFor { subtext.text.toString().takeIf { it == "This promo code does not exist." } })
        assertSame(promo, activity.topScreen)
        layOutAtPhoneSize(activity.window)
        assertShown(subtext)
        // the friend's code: applied, and the tour goes on
        field.setText(code)
        tapShown(activity, apply, app.getString(R.string.first_use_promo_code_screen_apply_code))
        val intro = waitFor { activity.topScreen as? RegistrationIntroScreen }!!
        assertEquals(friend, server.account(app.userAccountDataSource.getUserId()!!)!!.invitedBy)
        assertEquals(code, app.appPrefs.referralPromoCode)
        assertEquals(code, app.appPrefs.enteredPromoCode)
        tapShown(activity, intro.skipButton, app.getString(R.string.skip))

        // home's online tab (location allowed) shows the referral success banner with the code
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val next = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        home.tabLayout!!.getTabAt(2)!!.select()
        val online = waitFor { home.getTopScreen() as? VirtualStoresScreen }!!
        // (the host draws no frames, in which Compose lays out content that changed: its view is laid out again)
        val banner = waitFor {
            composeRoots(online.requireView()).forEach { it.requestLayout() }
            node(online.requireView(), app.getString(R.string.banner_referral_success_subtitle, code))
        }
        assertTrue(banner != null && banner.size.width > 0 && banner.size.height > 0)
    }
}
