package com.melmetro.app.lookbooks

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import app.bravanix.BravaNixOverlayType
import app.dialog.OverlayDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.launchHome
import com.melmetro.testing.openLookbookFromHome
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.node
import com.melmetro.testing.shownPromo
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A lookbook's quiz, as a user answers it: from the launcher, home's promo carousel at phone size opens a lookbook
 * (BrandedLookbookTest), whose pages, swiped as the user swipes them, end with its quiz (Remote Config's
 * lookbook_quiz_enabled on); before an answer the quiz shows its question and no "Try again". A wrong answer is refused
 * without a request: "Not quite" and "Try again", whose tap brings back the question. The right one posts
 * offers/award_quiz and earns the quiz's kicks, once: the quiz then shows its kicks and no "Try again". A second
 * lookbook's quiz earns its own kicks. Each right answer opens the kicks overlay over the lookbook, which shows the kicks
 * it earned (at phone size) and counts the balance up to the new one until the user taps it; each screen passes the
 * test support's check at phone size and the app throws nothing on its main thread (see StandInTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class LookbookQuizTest : StandInTest() {
    // the lookbook's loading shimmer animates forever: run the main looper by the clock, not until idle
    private fun idleUntil(check: () -> Boolean): Boolean = idleUntil(idleMs = 100, check = check)


    /** The texts the compose nodes of [details] show, laid out at phone size. */
    private fun shown(details: DetailsActivity): List<String> {
        layOutAtPhoneSize(details.window)
        fun texts(node: SemanticsNode): List<String> =
            (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is RootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(details.window.decorView)
    }

    /** The user's finger swipes the lookbook's pages from right to left, across the middle of the screen. */
    private fun swipeLeft(details: DetailsActivity) {
        val root = details.window.decorView
        val start = SystemClock.uptimeMillis()
        val y = root.height / 2f
        var x = root.width * 0.9f
        fun touch(action: Int) = root.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN)
        repeat(10) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            x -= root.width * 0.08f
            touch(MotionEvent.ACTION_MOVE)
        }
        touch(MotionEvent.ACTION_UP)
    }

    /** The lookbook's pages swiped, page by page, to its quiz: the page that shows [question]. */
    private fun swipeToQuiz(details: DetailsActivity, question: String) {
        repeat(6) {
            if (idleUntil { question in shown(details) }) return
            swipeLeft(details)
        }
        assertEquals(question, shown(details).toString())
    }

    /** The compose control that shows [text] in [details], shown at phone size, tapped. */
    private fun tap(details: DetailsActivity, text: String) {
        layOutAtPhoneSize(details.window)
        val control = node(details.window.decorView, text)!!
        assertTrue(control.size.width > 0 && control.size.height > 0)
        control.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * The quiz of [details] answered as the user answers it: wrong first ([wrong]), then "Try again" and the right
     * answer ([right]); the kicks overlay it opened shows [kicks] and counts the balance up to [balance].
     */
    private fun answerQuiz(details: DetailsActivity, question: String, right: String, wrong: String, kicks: Int, balance: Int) {
        val tryAgain = details.getString(com.melmetro.compose.R.string.try_again)
        val notQuite = details.getString(com.melmetro.compose.R.string.quiz_incorrect_title)
        // before an answer: the question, its answers, no "Try again"
        swipeToQuiz(details, question)
        assertTrue(shown(details).containsAll(listOf(right, wrong)))
        assertFalse(tryAgain in shown(details))
        // a wrong answer: refused, no kicks, "Not quite" and "Try again"
        tap(details, wrong)
        assertTrue(idleUntil { shown(details).containsAll(listOf(notQuite, tryAgain)) })
        assertFalse(question in shown(details))
        assertEquals(balance - kicks, server.kicksBalance(accountId))
        // "Try again" brings back the question (the pages go back to the first)
        tap(details, tryAgain)
        swipeToQuiz(details, question)
        assertFalse(tryAgain in shown(details) || notQuite in shown(details))
        // the right answer: the quiz's kicks, once; no "Try again" after it
        tap(details, right)
        assertEquals(listOf("$kicks", "kicks"), kicksOverlayShown(balance))
        assertTrue(idleUntil { question !in shown(details) && right !in shown(details) })
        assertFalse(tryAgain in shown(details))
        assertEquals(balance, server.kicksBalance(accountId))
    }

    private lateinit var accountId: String

    /**
     * The kicks overlay that a right answer opened, laid out at phone size: the kicks amount and its label that it
     * shows, each with a size, and the kicks balance it counts up to [balance]; then the user taps it and it closes.
     */
    private fun kicksOverlayShown(balance: Int): List<String> {
        var overlay: OverlayDialog? = null
        // shown and drawn (its window's first frame has run)
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? OverlayDialog)
            ?.takeIf { it.isShowing && it.window!!.decorView.isAttachedToWindow }?.also { overlay = it } != null })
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
    fun aWrongAnswerOffersTryAgainAndTheRightOneEarnsTheQuizKicksOnce() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        // the quiz is on (Remote Config's lookbook_quiz_enabled, which no server of the app's sets: played as the
        // config's in-app default)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("lookbook_quiz_enabled" to true))
        try {
            startStandIn(app)
            goOnline(app)
            // a birthdate on file, so sign-up goes straight home (as in BrandedLookbookTest)
            signUp(app, birthdate = "1990-04-02", idleMs = 100)
            val home = launchHome(app)
            ShadowChoreographer.setPaused(true)
            accountId = app.userAccountDataSource.getUserId()!!
            val before = server.kicksBalance(accountId)

            val fall = openLookbookFromHome(app, home, "Fall Looks", "Main Street Outfitters", "9001")
            answerQuiz(fall.get(), "Which layer goes on last?", "The coat", "The shirt", 20, before + 20)

            // back home, the other lookbook's quiz earns its own kicks
            fall.get().onBackPressed()
            fall.pause().stop().destroy()
            home.resume()
            val sound = openLookbookFromHome(app, home, "Sound at Home", "Corner Electronics", "9002")
            answerQuiz(sound.get(), "What pairs a speaker with a phone?", "Bluetooth", "A cable tie", 15, before + 35)
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
        }
    }
}
