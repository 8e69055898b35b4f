package com.melmetro.app.lookbooks

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.bravanix.BravaNixOverlayType
import app.dialog.OverlayDialog
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.AdInfo
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel
import com.melmetro.app.util.CommonClickUtils
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A lookbook's quiz: the lookbook opened from its feed tile carries its quiz from the stand-in; a wrong answer (as the
 * quiz's answer buttons hand it to the screen's view model) is refused without a request, the right one posts
 * offers/award_quiz and earns the quiz's kicks, once: answered again it earns nothing. A second lookbook's quiz
 * earns its own kicks. Each right answer opens the kicks overlay over the lookbook, which shows the kicks it earned
 * (at phone size) and counts the balance up to the new one until the user taps it; the app throws nothing on its main
 * thread (see StandInTest).
 */
@RunWith(RobolectricTestRunner::class)
class LookbookQuizTest : StandInTest() {
    // the lookbook's loading shimmer animates forever: run the main looper by the clock, not until idle
    private fun idleUntil(check: () -> Boolean): Boolean = idleUntil(idleMs = 100, check = check)

    private var activity: DetailsActivity? = null

    /** Taps a lookbook's feed tile: from home it starts DetailsActivity, from there it opens in place. */
    private fun openLookbook(app: SKApp, id: String): BrandedLookbookViewModel {
        val before = activity?.getTopScreen()
        val tile = TileInfoV2().apply { adInfo = AdInfo().apply { this.id = id; type = "BRANDED_LOOKBOOK" }; isSavedNewLookbook = true }
        CommonClickUtils.BrandedLookbookClick(app.screenGlobals.urlHandler.createRouter(), tile).onClick(View(app))
        var details: Intent? = null
        assertTrue(idleUntil { shadowOf(app).nextStartedActivity?.also { details = it } != null
                || (activity?.getTopScreen() != null && activity?.getTopScreen() !== before) })
        details?.let { activity = Robolectric.buildActivity(DetailsActivity::class.java, it).setup().get() }
        val screen = activity!!.getTopScreen() as BrandedLookbookScreenV2
        assertTrue(idleUntil { screen.view != null })
        val viewModel = ViewModelProvider(screen)[BrandedLookbookViewModel::class.java]
        assertTrue(idleUntil { viewModel.lookbookState.value.data?.id == id })
        return viewModel
    }

    /**
     * The kicks overlay that a right answer opened, laid out at phone size: the kicks amount and its label that it
     * shows, each with a size, and the kicks balance it counts up to [balance]; then the user taps it and it closes.
     */
    private fun kicksOverlayShown(balance: Int): List<String> {
        var overlay: OverlayDialog? = null
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? OverlayDialog)?.takeIf { it.isShowing }?.also { overlay = it } != null })
        layOutAtPhoneSize(overlay!!.window!!)
        val kicks = listOf(R.id.kicks_amount_layout_with_logo, R.id.kicks_amount_layout_without_logo)
            .map { overlay!!.findViewById<View>(it) }.single { it.isShown }
        val shown = listOf(R.id.kicks_amount, R.id.kicks_label).map { kicks.findViewById<TextView>(it) }
        assertTrue(shown.all { it.isShown && it.width > 0 && it.height > 0 })
        // while it shows, the balance counts up (after the ball's pulse) to the one with the earned kicks
        val total = overlay!!.findViewById<TextView>(R.id.total_kick_amount)
        assertTrue(idleUntil { total.text.toString() == "%,d".format(balance) })
        // the rest of the count-up (a second; with no kicks earned it reads the balance from its start), then the
        // overlay holds still until its fade-out
        ShadowLooper.idleMainLooper(BravaNixOverlayType.ONE_SECOND, TimeUnit.MILLISECONDS)
        layOutAtPhoneSize(overlay!!.window!!)
        assertTrue(total.isShown && total.width > 0 && total.height > 0)
        assertTrue(overlay!!.isShowing)
        // a tap on it closes it at once (its spec's tap-to-dismiss), not its fade-out later
        val root = overlay!!.contentView
        assertTrue(root.isShown && root.width > 0 && root.height > 0)
        assertTrue(root.performClick())
        assertFalse(overlay!!.isShowing)
        return shown.map { it.text.toString() }
    }

    @Test
    fun aRightAnswerEarnsTheQuizKicksOnceAndAWrongOneIsRefused() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        val accounts = app.userAccountDataSource
        // a birthdate on file, so sign-up goes straight home (as in BrandedLookbookTest)
        signUp(app, birthdate = "1990-04-02", idleMs = 100)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var home: Intent? = null
        assertTrue(idleUntil { shadowOf(app).nextStartedActivity?.also { home = it } != null })
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        ShadowChoreographer.setPaused(true)
        val userId = accounts.getUserId()!!
        val before = server.kicksBalance(userId)

        val fall = openLookbook(app, "9001")
        val quiz = fall.lookbookState.value.data!!.linkedQuiz!!
        assertEquals("q9001", quiz.id)
        val question = quiz.questions[0]
        // a wrong answer: refused at once, no kicks (read before the looper runs: a late emission of the lookbook's
        // stored state, which carries no answer, may replace the screen's state)
        fall.onSubmitAnswer(question, question.answers.first { !it.valid })
        assertEquals(false, fall.lookbookState.value.isAnswerValid)
        assertEquals(before, server.kicksBalance(userId))
        // the right answer: the quiz's kicks
        fall.resetQuizState()
        fall.onSubmitAnswer(question, question.answers.first { it.valid })
        assertTrue(idleUntil { fall.pointsResponse.value != null })
        assertEquals(before + 20, server.kicksBalance(userId))
        assertEquals(20, fall.pointsResponse.value!!.coinsDelta)
        assertEquals(listOf("20", "kicks"), kicksOverlayShown(before + 20))
        // kept as completed
        assertTrue(idleUntil { fall.lookbookState.value.isQuizCompleted })
        // answered again: already awarded, nothing more
        fall.resetQuizState()
        fall.onSubmitAnswer(question, question.answers.first { it.valid })
        assertTrue(idleUntil { fall.errorMessages.value != null })
        assertEquals(before + 20, server.kicksBalance(userId))
        // (the app stores the quiz as completed from this answer too, and its overlay tells of no kicks)
        assertEquals(listOf("0", "kicks"), kicksOverlayShown(before + 20))

        // another lookbook's quiz earns its own kicks
        val sound = openLookbook(app, "9002")
        val soundQuestion = sound.lookbookState.value.data!!.linkedQuiz!!.questions[0]
        assertFalse(sound.lookbookState.value.isQuizCompleted)
        sound.onSubmitAnswer(soundQuestion, soundQuestion.answers.first { it.valid })
        assertTrue(idleUntil { sound.pointsResponse.value != null })
        assertEquals(before + 35, server.kicksBalance(userId))
        assertEquals(listOf("15", "kicks"), kicksOverlayShown(before + 35))
    }
}
