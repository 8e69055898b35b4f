package com.melmetro.app.kicksActivity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.mivaNia.MivaNiaScreen
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.app.fetchers.DataResponse
import com.melmetro.app.fetchers.api.IAPICallback
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.closeStoreTooltip
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.node
import com.melmetro.testing.placeInTown
import com.melmetro.testing.waitFor
import com.melmetro.app.more.ReportWalkinProblemScreen
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.widget.SKButton
import androidx.compose.ui.semantics.SemanticsActions
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import java.time.Duration
import org.robolectric.annotation.Config
import com.melmetro.app.activities.RewardActivity
import app.rewards2.RewardsScreen
import com.melmetro.app.tutorials.TutorialHomeScreen
import app.rewards.mall.RewardsMallScreen
import android.widget.ListView
import com.melmetro.app.updates.KicksBankScreen
import okhttp3.FormBody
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

/**
 * Kicks history: a signed-in user with two walk-ins opens the kicks center from the home toolbar's kicks counter; at
 * phone size its section with activity shows each area with its words: my rewards, all rewards (the reward mall) and
 * earn more (the tutorials) open their screens, and its kicks activity area opens the kicks activity screen, which
 * lists the walk-ins from the stand-in, newest first.
 */
@RunWith(RobolectricTestRunner::class)
class KicksActivityScreenTest : StandInTest() {
    @Test
    fun theKicksActivityScreenListsTheWalkIns() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        // the host's part: a device's process start makes the manifest's FirebaseInitProvider (my rewards' list logs to
        // the crash log); Robolectric makes a manifest provider only when it is first resolved
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)

        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        // walk-ins at two stand-in stores, as the walk-in controller checks in
        for (store in listOf("5001", "5002")) {
            var answer: DataResponse? = null
            app.screenGlobals.apiManager.fetch(LocationsCheckinRequest().apply { locationId = store }, object : IAPICallback {
                override fun receivedResponse(request: IAPIObject?, response: DataResponse?) {}
                override fun completedResponse(request: IAPIObject?, response: DataResponse?) { answer = response }
            })
            idleUntil("the walk-in at $store") { answer != null }
        }
        assertEquals(90, server.kicksBalance(userId))
        assertEquals(90, app.profilePoints.lifetimeCoins)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()

        // the toolbar's kicks counter opens the kicks center
        home.findViewById<View>(R.id.kicks_counter)!!.performClick()
        idleUntil("the kicks center") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(DetailsActivity::class.java.name, next?.component?.className)
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val center = details.getTopScreen() as MivaNiaScreen

        // at phone size, the user with kicks gets the section with activity, each area shown with its words
        fun area(id: Int): View {
            idleUntil("the kicks center") { details.getTopScreen() === center }
            layOutAtPhoneSize(details.window)
            return center.view!!.findViewById<View>(R.id.kicks_center_bottom_section_with_activity)!!.findViewById<View>(id)!!
                .also { assertTrue(it.isShown && it.width > 0 && it.height > 0) }
        }
        assertEquals(View.GONE, center.view!!.findViewById<View>(R.id.kicks_center_bottom_section_without_activity).visibility)
        // my rewards opens the user's rewards; all rewards the reward mall; earn more (no pending kicks) the tutorials
        area(R.id.kicks_center_my_rewards).performClick()
        idleUntil("my rewards") { details.getTopScreen() is RewardsScreen }
        details.onBackPressed()
        area(R.id.kicks_center_all_rewards_half_width).performClick()
        idleUntil("the reward mall") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(RewardActivity::class.java.name, next?.component?.className)
        assertTrue(Robolectric.buildActivity(RewardActivity::class.java, next).setup().get().getTopScreen() is RewardsMallScreen)
        area(R.id.kicks_center_earn_more_area).performClick()
        idleUntil("the tutorials") { details.getTopScreen() is TutorialHomeScreen }
        layOutAtPhoneSize(details.window)
        details.onBackPressed()

        // its kicks activity area opens the kicks activity screen in the same activity
        area(R.id.kicks_center_kicks_activity_area).performClick()
        idleUntil("the kicks activity screen") { details.getTopScreen() is KicksActivityScreen }
        val screen = details.getTopScreen() as KicksActivityScreen
        layOutAtPhoneSize(details.window)
        val main = screen.view!!
        assertEquals("90", main.findViewById<TextView>(R.id.kicks_activity_available_kicks_count)!!.text.toString())
        assertEquals("90", main.findViewById<TextView>(R.id.kicks_activity_all_time_kicks_count)!!.text.toString())
        val list = main.findViewById<SKRecyclerView>(R.id.kicks_activity_recycler_view)!!
        idleUntil("the kicks activity rows") { list.childCount >= 3 }
        val rows = (1..2).map { list.getChildAt(it) }
        assertEquals(listOf("Corner Electronics", "Main Street Outfitters"),
            rows.map { it.findViewById<TextView>(R.id.ka_title)!!.text.toString() })
        assertEquals(listOf("40", "50"), rows.map { it.findViewById<TextView>(R.id.ka_kicks_count)!!.text.toString() })
        assertEquals(app.getString(R.string.kicks_activity_walkin),
            rows[0].findViewById<TextView>(R.id.ka_activity_text)!!.text.toString())
    }

    /**
     * Pending kicks: a user who linked a Visa card on the card network's page and bought with it at two stores has the
     * purchases' kicks pending; from home's kicks counter, the kicks center at phone size opens them by its "earn more"
     * area: the pending kicks screen lists both purchases' kicks under their release day.
     */
    @Test
    fun thePendingKicksOpenFromTheKicksCenter() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        fun post(path: String, vararg form: Pair<String, String>) = OkHttpClient().newCall(Request.Builder()
            .url(server.baseUrl() + path).post(FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build())
            .build()).execute().use { assertEquals(200, it.code) }
        // the card network's enrolment page links the card; the network tells of the two purchases
        post("/bnc/visa_enroll", "user_id" to userId, "card_number" to "4111111111111111")
        val card = server.account(userId).enrolledCards.single().get("loyalty_program_member_id").asString
        post("/bnc/purchases", "loyalty_program_member_id" to card, "location_id" to "5001", "amount" to "25.40")
        post("/bnc/purchases", "loyalty_program_member_id" to card, "location_id" to "5002", "amount" to "12.00")

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        home.findViewById<View>(R.id.kicks_counter)!!.performClick()
        idleUntil("the kicks center") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        idleUntil("the pending kicks") { app.profilePoints.escrowCoins == 74 }
        layOutAtPhoneSize(details.window)
        val center = details.getTopScreen() as MivaNiaScreen
        center.view!!.findViewById<View>(R.id.kicks_center_bottom_section_without_activity)!!
            .findViewById<View>(R.id.kicks_center_earn_more_area)!!.also { assertTrue(it.isShown) }.performClick()

        val bank = waitFor { details.getTopScreen() as? KicksBankScreen }!!
        val list = bank.view!!.findViewById<ListView>(R.id.listview)!!
        idleUntil("the pending purchases") { layOutAtPhoneSize(details.window); list.childCount >= 2 }
        val day = java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(30)
        assertEquals("Released on " + day.format(java.time.format.DateTimeFormatter.ofPattern("MMM d, yyyy", java.util.Locale.US)),
            list.getChildAt(0).findViewById<TextView>(R.id.header_text)!!.text.toString())
        val cells = listOf(R.id.bank_cell1, R.id.bank_cell2).map { list.getChildAt(1).findViewById<View>(it)!! }
        assertTrue(cells.all { it.isShown && it.width > 0 })
        assertEquals(listOf("50", "24"), cells.map { it.findViewById<TextView>(R.id.kicks_text)!!.text.toString() })
        // its title counts the pending purchases
        val title = details.findViewById<TextView>(R.id.tool_bar_title)!!
        idleUntil("the title") { title.text.toString() == app.resources.getQuantityString(R.plurals.kicks_bank_screen_title, 2, 2) }
        assertTrue(title.isShown)
    }

    /**
     * A walk-in problem reported at two stores: from home's nearby tab, each store's page, at phone size, shows "report
     * a walk-in problem" on its kicks tile; the report's choices and Submit show their words, the success view its
     * thanks, and its close leads back to the store's page. Both reports reach the stand-in's client log with their
     * store and answers once the user leaves the app.
     */
    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
    fun aWalkInProblemIsReportedAtTwoStores() {
        fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 50, sleepMs = 50, what = what)
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        placeInTown(app)
        signUp(app, birthdate = "1990-04-02")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home.get().tabLayout!!.getTabAt(1)!!.select()
        val nearby = waitFor { home.get().getTopScreen() as? NearbyStoresScreen }!!

        for ((name, locationId, answer) in listOf(Triple("Corner Electronics", "5002", R.id.inside_store_entrance_item),
                Triple("Main Street Outfitters", "5001", R.id.elsewhere_in_store_item))) {
            shadowOf(app).clearNextStartedActivities()
            waitFor { layOutAtPhoneSize(home.get().window); node(nearby.view!!, name) }!!.config[SemanticsActions.OnClick].action!!.invoke()
            val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
            val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
            val page = waitFor { details.get().getTopScreen() as? StoreDetailsScreen }!!
            val list = waitFor { page.view?.findViewById<RecyclerView>(R.id.store_details_list_view) }!!
            waitFor { layOutAtPhoneSize(details.get().window)
                list.findViewById<SKButton>(R.id.russell_button)?.takeIf { it.isShown && it.width > 0 } }!!
            // the page's first-visit tooltip over it, closed by its close button
            closeStoreTooltip(details.get())
            val report = waitFor { layOutAtPhoneSize(details.get().window)
                list.findViewById<SKButton>(R.id.russell_button)?.takeIf { it.isShown && it.width > 0 } }!!
            assertEquals(app.getString(R.string.store_details_kicks_report_walkin).uppercase(), report.findViewById<TextView>(R.id.button_text).text.toString())
            report.performClick()
            val screen = waitFor { details.get().getTopScreen() as? ReportWalkinProblemScreen }!!
            val main = waitFor { screen.view }!!
            fun tap(id: Int) {
                idleUntil("${app.resources.getResourceEntryName(id)} shown", idleMs = 500) { layOutAtPhoneSize(details.get().window); main.findViewById<View>(id).isShown }
                main.findViewById<View>(id).performClick()
            }
            tap(R.id.error_message_item)
            tap(answer)
            tap(R.id.submit_button)
            idleUntil("the success view") { main.findViewById<View>(R.id.submit_success_layout).isShown }
            layOutAtPhoneSize(details.get().window)
            assertEquals(app.getString(R.string.report_walkin_prob_success), main.findViewById<TextView>(R.id.submit_success_text).text.toString())
            tap(R.id.close_button)
            assertTrue(waitFor { details.get().getTopScreen()?.takeIf { it === page } } != null)
            details.pause().stop().destroy()
            home.pause().resume()
        }

        // the user leaves the app: both reports reach the stand-in's client log
        for (controller in listOf(splash, home)) controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val reports = waitFor { server.clientLogRecords().filter { it.has("walkin_issue_problem_code") }.takeIf { it.size >= 2 } }!!
        assertEquals(listOf(Triple("5002", 2, 3), Triple("5001", 2, 4)), reports.map {
            Triple(it.get("location_id").asString, it.get("walkin_issue_problem_code").asInt, it.get("walkin_issue_position").asInt) })
    }
}
