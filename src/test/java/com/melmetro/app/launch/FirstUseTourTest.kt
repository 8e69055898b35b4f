package com.melmetro.app.launch

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.walkin.WalkinSimulationScreen
import com.melmetro.app.R
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A new install's whole first-use tour as the stand-in lists it: the rewards and walk-in education (with the walk-in
 * demo behind "learn how", in the same activity; back from it, the walk-in education goes on by itself), the store
 * picker (with the stand-in's stores), the category picker, the promo code and the registration intro skipped, then
 * the gift card goal (saved at the stand-in) and the age picker (21 or older: the birthdate saved), and home. Each
 * screen is laid out at phone size, and each control tapped is shown there with a size and its word; the demo's
 * coachmark is shown with a size for its first and last taps; the gift card and age pickers show their titles, each
 * gift card its name (two of them), and the age ranges are full-width choices.
 */
@RunWith(RobolectricTestRunner::class)
class FirstUseTourTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, sleepMs = 50, what = what)

    /** The view under [root] that shows [text] (a tile's title or a button's word), or its nearest clickable parent. */
    private fun shown(root: View, text: String): View? {
        if (root is TextView && root.text.toString().equals(text, ignoreCase = true)) {
            var v: View? = root
            while (v != null && !v.isClickable) v = v.parent as? View
            return v ?: root
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) shown(root.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun aGuestTakesTheWholeTourAndGoesHome() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val firstUse = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(FirstUseActivityV2::class.java.name, firstUse.component?.className)
        val activity = Robolectric.buildActivity(FirstUseActivityV2::class.java, firstUse).setup().get()
        val guest = server.account(app.userAccountDataSource.getUserId()!!)!!
        val tour = app.screenGlobals.firstUseControllerV2.experimentData!!

        assertTrue(activity.topScreen is RewardsEducationScreen)
        tapShown(activity, activity.topScreen!!.requireView().findViewById(R.id.next_button), app.getString(R.string.common_button_next))

        // the walk-in education; "learn how" plays the walk-in demo in this activity, and its last tap comes back
        val walkIn = waitFor { activity.topScreen as? WalkInEducationScreen }!!
        layOutAtPhoneSize(activity.window)
        assertShown(walkIn.nextButton, app.getString(R.string.common_button_next))
        assertInOrder(walkIn.learnHowButton, walkIn.nextButton)
        tapShown(activity, walkIn.learnHowButton, app.getString(R.string.first_use_walkin_education_learn_how))
        val demo = waitFor { activity.topScreen as? WalkinSimulationScreen }!!
        assertNull(shadowOf(app).nextStartedActivity)
        tapShown(activity, demo.coachmark)
        waitFor { demo.phoneViewFlipper.hasOnClickListeners().takeIf { it && demo.coachmark.hasOnClickListeners() } }
        tapShown(activity, demo.phoneViewFlipper)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(app.getString(R.string.walkin_simulation_step_3_label), demo.screenText.text.toString())
        // back from the demo: the walk-in education shows again and goes on by itself
        tapShown(activity, demo.coachmark)
        assertTrue(waitFor { activity.topScreen?.takeIf { it !is WalkinSimulationScreen } } === walkIn)

        // the store picker, with the stand-in's popular stores; the category picker: both skipped
        val stores = waitFor { (activity.topScreen as? FirstUseStorePickerScreen)?.takeIf { it !is FirstUseCategoryPickerScreen } }!!
        val storeTiles = stores.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view).adapter!!
        assertEquals(1 + tour.firstUsePopularStoreDetails.size, storeTiles.itemCount)
        tapShown(activity, stores.requireView().findViewById(R.id.skip_button), app.getString(R.string.skip))
        val categories = waitFor { activity.topScreen as? FirstUseCategoryPickerScreen }!!
        tapShown(activity, categories.requireView().findViewById(R.id.skip_button), app.getString(R.string.skip))

        // no promo code; registration later
        val promo = waitFor { activity.topScreen as? FirstUsePromoCodeScreen }!!
        tapShown(activity, promo.requireView().findViewById(R.id.skip_button), app.getString(R.string.skip))
        val intro = waitFor { activity.topScreen as? RegistrationIntroScreen }!!
        layOutAtPhoneSize(activity.window)
        assertShown(intro.createAccountButton, app.getString(R.string.first_use_registration_intro_create_account))
        assertShown(intro.loginText, app.getString(R.string.first_use_registration_intro_login))
        assertInOrder(intro.createAccountButton, intro.loginText, intro.skipButton)
        tapShown(activity, intro.skipButton, app.getString(R.string.skip))

        // the gift card goal and the age picker, in the Moburst activity
        val moburstIntent: Intent = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, moburstIntent.component?.className)
        val moburst = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, moburstIntent).setup().get()
        val giftCards = waitFor { moburst.topScreen as? MoburstGiftCardSelectionScreen }!!
        // each card shows its gift card's name; the first is picked
        val (first, second) = tour.firstUseGiftCardPickerDetails.take(2)
        val cardView = waitFor { shown(giftCards.requireView(), first.displayName) }!!
        layOutAtPhoneSize(moburst.window)
        assertShown(shown(giftCards.requireView(), second.displayName)!!, second.displayName)
        val giftTitle = giftCards.requireView().findViewById<TextView>(R.id.title_text)
        val giftSubtitle = giftCards.requireView().findViewById<TextView>(R.id.subtitle_text)
        assertShown(giftTitle, app.getString(R.string.moburst_gift_card_selection_title))
        assertShown(giftSubtitle, app.getString(R.string.moburst_gift_card_selection_subtitle))
        assertInOrder(giftTitle, giftSubtitle, cardView)
        tapShown(moburst, cardView, first.displayName)
        val ages = waitFor { moburst.topScreen as? MoburstAgePickerScreen }!!
        assertEquals(first.rewardId, waitFor { guest.selectedRewardId })
        val adult = waitFor { shown(ages.requireView(), app.getString(R.string.moburst_agepicker_21_or_older)) }!!
        layOutAtPhoneSize(moburst.window)
        val ageTitle = ages.requireView().findViewById<TextView>(R.id.title)
        val ageSubtitle = ages.requireView().findViewById<TextView>(R.id.subtitle)
        assertShown(ageTitle, app.getString(R.string.moburst_agepicker_title))
        assertShown(ageSubtitle, app.getString(R.string.moburst_agepicker_subtitle))
        assertInOrder(ageTitle, ageSubtitle, adult)
        // a full-width choice
        assertEquals((adult.parent as View).width, adult.width)
        tapShown(moburst, adult, app.getString(R.string.moburst_agepicker_21_or_older))

        // home, with memory collected while the birthdate is saved
        val home = waitFor { System.gc(); shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home?.component?.className)
        assertTrue(guest.birthdate != null)
        assertTrue(app.appPrefs.isFirstUseCompleted())
    }
}
