package com.melmetro.app.url

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import app.rewards.mall.RewardsMallScreen
import com.melmetro.app.R
import com.melmetro.app.activities.DeeplinkInvisibleActivity
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.standin.ApiStandInServer
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import app.dialog.DataOptOutDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Links from outside the app, as the manifest routes them to the invisible deep-link activity and a signed-in user's
 * launch hands them to home: an https link on the app's host opens what its `deeplink` names (the reward mall), one
 * whose key the app doesn't know just opens home, the `sk` scheme (the app's inner links) isn't claimed; the marketing
 * data opt-out link asks, and "yes" opts the user out at the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class OutsideLinksTest : StandInTest() {
    private fun nextStarted(app: SKApp): Intent {
        var next: Intent? = null
        idleUntil("the next activity") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun signedIn(app: SKApp, email: String): ApiStandInServer.Account {
        startStandIn(app)
        goOnline(app)
        signUp(app, email, "Ana", "Lee")
        val account = server.accountByEmail(email)
        account.birthdate = "1990-04-01"
        val profile = app.screenGlobals.profileInfo
        // refresh() reuses a fetch the sign-up started, which may answer without the birthdate: ask until it shows
        idleUntil("the profile") { profile.refresh(); profile.profileInfo?.birthdate == "1990-04-01" }
        return account
    }

    /** Opens [link] as the system would (the manifest's activity for it), through Splash to home. */
    private fun openFromOutside(app: SKApp, link: String): ActivityController<HomeActivity> {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(view, 0)!!.activityInfo
        assertEquals(DeeplinkInvisibleActivity::class.java.name, target.name)
        Robolectric.buildActivity(DeeplinkInvisibleActivity::class.java, view).setup()
        val splash = nextStarted(app)
        assertEquals(SplashActivity::class.java.name, splash.component?.className)
        Robolectric.buildActivity(SplashActivity::class.java, splash).setup()
        val homeIntent = nextStarted(app)
        assertEquals(HomeActivity::class.java.name, homeIntent.component?.className)
        return Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup()
    }

    @Test
    fun anHttpsLinkOnTheAppsHostOpensWhatItNames() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        signedIn(app, "ana@example.com")
        // the app's inner scheme is no link from outside
        assertNull(app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("sk://screen/main/rewards_mall"))
            .addCategory(Intent.CATEGORY_BROWSABLE), 0))

        // a key the app doesn't know: home, and nothing more
        val home = openFromOutside(app, "https://app.storefront.example/no_such_page")
        ShadowLooper.idleMainLooper()
        assertFalse(home.get().isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        home.get().finish()
        home.pause().stop().destroy()

        // the deep link names a link with its own query
        val inner = "sk://screen/main/rewards_mall?origin_element=1"
        openFromOutside(app, "https://app.storefront.example/deeplink?sk_link=" + Uri.encode(inner))
        val mallIntent = nextStarted(app)
        assertEquals(RewardActivity::class.java.name, mallIntent.component?.className)
        val mall = Robolectric.buildActivity(RewardActivity::class.java, mallIntent).setup().get().getTopScreen()
            as RewardsMallScreen
        idleUntil("the reward list") { mall.rewardListView.adapter?.count ?: 0 > 0 }
        layOutAtPhoneSize(mall.requireActivity().window)
    }

    @Test
    fun theMarketingOptOutLinkAsksAndOptsOut() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val account = signedIn(app, "bo@example.com")
        val home = openFromOutside(app, "melmetro://marketing_data_opt_out").get()
        idleUntil("the opt-out question") {
            (home.supportFragmentManager.findFragmentByTag("DataOptOutDialog") as DataOptOutDialog?)?.dialog?.isShowing == true
        }
        val dialog = (home.supportFragmentManager.findFragmentByTag("DataOptOutDialog") as DataOptOutDialog).dialog as AlertDialog
        layOutAtPhoneSize(dialog.window!!)
        assertEquals(app.getString(R.string.data_opt_out_description), shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the opt-out at the stand-in") { account.dataOptOut }
        idleUntil("the question closed") { !dialog.isShowing }
        assertTrue(account.dataOptOut)
    }
}
