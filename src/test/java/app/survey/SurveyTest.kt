package app.survey

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.webview.SKWebView
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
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
 * Surveys: a survey link (the params BrowseScreen hands a pending survey) opens SurveyScreen in DetailsActivity, which
 * takes its survey from the params a new screen gets (init) and a screen shown again gets (setParams): leaving
 * mid-survey asks first, and once the page reaches the survey's completed URL the survey is recognised as done and
 * back leaves at once. A second survey, shown in the same screen, likewise; a survey link without its id is
 * recognised as broken.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyTest : StandInTest() {
    private var details: DetailsActivity? = null

    /**
     * Follows a survey link: from home it starts DetailsActivity with a new SurveyScreen; from there the survey screen
     * on top is shown again with the new survey's params.
     */
    private fun openSurvey(app: SKApp, params: Map<String, String>): SurveyScreen {
        val query = params.entries.joinToString("&") { it.key + "=" + Uri.encode(it.value) }
        app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/programmatic_survey?$query")
        var next: Intent? = null
        assertTrue(idleUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null
                || (details?.getTopScreen() as? SurveyScreen)?.getParams()?.get("url") == params["url"] })
        next?.let { details = Robolectric.buildActivity(DetailsActivity::class.java, it).setup().get() }
        val screen = details!!.getTopScreen() as SurveyScreen
        assertTrue(idleUntil { screen.view != null })
        return screen
    }

    /** The page reaching [url], as the web engine would: the screen's client is asked, then the page loads. */
    private fun pageGoesTo(screen: SurveyScreen, url: String) {
        val webView = (screen.view as SKWebView).getChildAt(1) as WebView
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url))
        webView.loadUrl(url)
    }

    private fun survey(id: String) = mapOf("surveyId" to id, "url" to "https://survey.example/$id",
        "surveyUrl" to "https://survey.example/$id", "completedUrl" to "/$id/thanks", "terminatedUrl" to "/$id/screened-out",
        "header_title" to "Survey")

    @Test
    fun aSurveyIsRecognisedAsCompletedAndABrokenOneOffersToLeave() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        generateSequence { shadowOf(app).nextStartedActivity }.count()

        for (id in listOf("s1", "s2")) {
            val screen = openSurvey(app, survey(id))
            assertEquals(id, screen.surveyId)
            assertFalse(screen.missingParams)
            // mid-survey, back asks first
            assertEquals(AppScreen.BackPressedState.DONT_GO_BACK, screen.onBackPressed())
            // the page reaches the survey's completed page: done, back leaves at once
            pageGoesTo(screen, "https://survey.example/$id/thanks")
            assertEquals(AppScreen.BackPressedState.PERFORM_SCREEN_BACK, screen.onBackPressed())
        }

        // a survey link without its id: recognised as broken
        val broken = openSurvey(app, survey("s3") - "surveyId")
        assertTrue(broken.missingParams)
    }
}
