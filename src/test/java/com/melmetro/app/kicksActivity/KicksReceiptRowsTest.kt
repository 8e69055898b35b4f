package com.melmetro.app.kicksActivity

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.di2.DatabaseModule
import app.di3.DataRepositoryModule
import app.injection2.NetworkModule
import app.kicks.FeedFragment
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.KicksActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.DataResponse
import com.melmetro.app.fetchers.api.IAPICallback
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest
import com.melmetro.app.mivaNia.MivaNiaScreen
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.network.Resource2
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.receipts.ReceiptScanSubmissionDto
import com.melmetro.models.receipts.ReceiptScanStatus
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.goOnline
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

/**
 * Kicks history's receipts: two receipts confirmed as the receipt details confirm them show as receipt rows of the
 * kicks activity, and each row opens that receipt's details; a copy of the first receipt, read before it, is refused as
 * the copy (receipts are judged in the order received).
 */
@RunWith(RobolectricTestRunner::class)
class KicksReceiptRowsTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication() as SKApp
    private val database = DatabaseModule().provideDatabase(app)

    @After
    fun stop() {
        database.close()
    }

    @Test
    fun confirmedReceiptsRowsOpenTheirDetails() {
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        // a walk-in first, as the walk-in controller checks in: the kicks center shows its kicks activity area once the
        // user has earned kicks
        var walkIn: DataResponse? = null
        app.screenGlobals.apiManager.fetch(LocationsCheckinRequest().apply { locationId = "5001" }, object : IAPICallback {
            override fun receivedResponse(request: IAPIObject?, response: DataResponse?) {}
            override fun completedResponse(request: IAPIObject?, response: DataResponse?) { walkIn = response }
        })
        idleUntil("the walk-in") { walkIn != null }

        // three receipts submitted through the receipts repository as the capture screen submits them: the second is
        // a copy of the first
        val api = Retrofit.Builder().baseUrl(server.baseUrl())
            .client(OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().header("X-User-Id", userId).build()) }.build())
            .addConverterFactory(NetworkModule.provideMoshiConverterFactory(NetworkModule.provideMoshi())).build()
            .create(MelmetroServiceV2::class.java)
        val db = DatabaseModule()
        val repository = DataRepositoryModule.provideReceiptsRepository(app, api, NetworkModule.provideMoshi(),
            db.provideAdDao(database), db.provideReceiptScanDao(database))
        val ids = listOf(listOf("page-1", "page-2"), listOf("page-1", "page-2"), listOf("page-3")).map { pages ->
            val submitted = runBlocking { repository.submitReceiptScan(ReceiptScanSubmissionDto(imageDataList = pages)).last() }
            (submitted as? Resource2.Success ?: throw AssertionError(submitted.message)).data.id
        }
        // confirmed as the receipt details confirm (ACCEPTED), the copy first: it is refused, the others awarded
        for (id in listOf(ids[1], ids[2], ids[0])) {
            runBlocking { repository.updateReceiptStatus(id, ReceiptScanStatus.ACCEPTED).last() }
        }
        val receipts = server.account(userId).receipts
        assertEquals(listOf("AWARDED", "REJECTED", "AWARDED"), ids.map { receipts[it]!!.get("receipt_status").asString })
        assertEquals("USER_DUPLICATE", receipts[ids[1]]!!.get("rejection_reason").asString)

        // the kicks activity, as the kicks center opens it from home's kicks counter
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        home.findViewById<View>(R.id.kicks_counter)!!.performClick()
        idleUntil("the kicks center") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val detailsController = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
        val details = detailsController.get()
        // at phone size, the kicks center's section with activity (the receipts' kicks count among the user's lifetime
        // kicks), whose kicks activity area is shown
        layOutAtPhoneSize(details.window)
        val area = (details.getTopScreen() as MivaNiaScreen).view!!.findViewById<View>(R.id.kicks_center_bottom_section_with_activity)!!
            .findViewById<View>(R.id.kicks_center_kicks_activity_area)!!
        assertTrue(area.isShown)
        area.performClick()
        idleUntil("the kicks activity screen") { details.getTopScreen() is KicksActivityScreen }
        val screen = details.getTopScreen() as KicksActivityScreen
        val list = screen.view!!.findViewById<SKRecyclerView>(R.id.kicks_activity_recycler_view)!!
        idleUntil("the receipt rows") { list.childCount >= 4 }

        // each row (newest first: the first receipt, then the third) opens its receipt's details in the kicks activity
        for ((row, id, pages) in listOf(Triple(1, ids[0], 2), Triple(2, ids[2], 1))) {
            idleUntil("row $row") { list.childCount > row }
            layOutAtPhoneSize(details.window)
            assertEquals("10", list.getChildAt(row).findViewById<TextView>(R.id.ka_kicks_count)!!.text.toString())
            list.getChildAt(row).findViewById<View>(R.id.activity_container)!!.performClick()
            idleUntil("the details of receipt $id") {
                shadowOf(app).nextStartedActivity?.also { next = it }?.component?.className == KicksActivity::class.java.name
            }
            detailsController.pause()
            val kicksController = Robolectric.buildActivity(KicksActivity::class.java, next).setup()
            val kicks = kicksController.get()
            idleUntil("the receipt's screen") { kicks.getTopScreen() is FeedFragment }
            val receipt = kicks.getTopScreen() as FeedFragment
            assertEquals(id.toString(), receipt.params!!["receipt_id"])
            val tiles = receipt.view!!.findViewById<SKRecyclerView>(R.id.receipt_details_recycler_view)!!
            // the receipt's pages and its item (the receipt's base kicks)
            idleUntil("the receipt's images and item") { tiles.adapter!!.itemCount >= 2 }
            assertEquals(pages, kicks.receiptImages.size)
            // back to the kicks activity list
            kicksController.pause().stop().destroy()
            detailsController.resume()
        }
    }
}
