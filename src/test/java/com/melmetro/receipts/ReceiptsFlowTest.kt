package com.melmetro.receipts

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import app.di2.DatabaseModule
import app.di3.DataRepositoryModule
import app.injection2.NetworkModule
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.network.Resource2
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.receipts.ReceiptScanSubmissionDto
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.node
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import retrofit2.Retrofit

/**
 * Receipts (ReceiptsActivity, as the store's "scan receipt" action opens it): the capture screen sets up the
 * recognition SDK's camera view, which stops at the SDK's native engine (not on this host); a receipt submitted
 * through the receipts repository (as the capture screen submits its pages) gets its status from the stand-in when
 * the receipt's details open from its link; "claim missing kicks" reports two of the stand-in's ads on it, and the
 * receipt submitted from its details earns its kicks while the award bubble plays its sound.
 */
@RunWith(RobolectricTestRunner::class)
class ReceiptsFlowTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication() as SKApp
    private val database = DatabaseModule().provideDatabase(app)

    @After
    fun stop() {
        database.close()
    }

    /** The app's waits here run the main looper's clock 100 ms a try (the report screen's timers). */
    private fun idleUntil(what: String, done: () -> Boolean) = idleUntil(what, idleMs = 100, done = done)

    private fun tap(activity: ReceiptsActivity, text: String) {
        var found: SemanticsNode? = null
        idleUntil(text) {
            found = (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView })
                .firstNotNullOfOrNull { node(it, text) }
            found != null
        }
        found!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun captureStopsAtTheRecognitionEngineAndAReceiptsStatusComesFromTheStandIn() {
        startStandIn(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil("a guest account") { app.userAccountDataSource.hasAccount() }
        val userId = app.userAccountDataSource.getUserId()!!

        // A receipt of one page, submitted through the receipts repository as the capture screen does.
        val api = Retrofit.Builder().baseUrl(server.baseUrl())
            .client(OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().header("X-User-Id", userId).build()) }.build())
            .addConverterFactory(NetworkModule.provideMoshiConverterFactory(NetworkModule.provideMoshi())).build()
            .create(MelmetroServiceV2::class.java)
        val db = DatabaseModule()
        val repository = DataRepositoryModule.provideReceiptsRepository(app, api, NetworkModule.provideMoshi(),
            db.provideAdDao(database), db.provideReceiptScanDao(database))
        val submitted = runBlocking { repository.submitReceiptScan(ReceiptScanSubmissionDto(imageDataList = listOf("page-1"))).last() }
        val scan = (submitted as? Resource2.Success ?: throw AssertionError(submitted.message)).data
        val id = scan.id
        assertEquals("UNVALIDATED", scan.receiptStatus.name)

        // The receipt's link opens its details, which read it back from the stand-in: it was read as a receipt.
        val details = Robolectric.buildActivity(ReceiptsActivity::class.java, Intent(app, ReceiptsActivity::class.java)
            .setData(Uri.parse("https://app.receipts.example/receipts/$id"))).setup().get()
        val dao = db.provideReceiptScanDao(database)
        idleUntil("the receipt's status") { runBlocking { dao.getById(id).first() }.receiptStatus.name == "INTERPRETED" }
        assertEquals("INTERPRETED", server.account(userId).receipts[id]!!.get("receipt_status").asString)

        // "Claim missing kicks": the report screen lists the stand-in's ads; two picked are reported on the receipt.
        tap(details, app.getString(com.melmetro.app.R.string.receipts_submit_claim_missing_kicks))
        tap(details, "Sea Salt Crackers")
        tap(details, "Trail Mix 12 oz")
        tap(details, app.getString(com.melmetro.app.R.string.receipts_report_problem_claim_kicks_button))
        idleUntil("the report at the stand-in") {
            server.account(userId).receipts[id]!!.getAsJsonArray("user_specified_ad_ids").size() == 2
        }
        assertEquals(listOf("8101", "8102"),
            server.account(userId).receipts[id]!!.getAsJsonArray("user_specified_ad_ids").map { it.asString }.sorted())

        // Capture: the camera view of the recognition SDK is made and bound to the screen; its native engine is not
        // on this host, so capture stops there.
        val error = assertThrows(RuntimeException::class.java) {
            Robolectric.buildActivity(ReceiptsActivity::class.java, Intent(app, ReceiptsActivity::class.java)).setup()
        }
        assertTrue(generateSequence<Throwable>(error) { it.cause }.any { it is UnsatisfiedLinkError })

        // Submitted from its details: it earns its kicks and the award bubble plays its sound (the host's player is
        // handed the sound's length; the frame clock steps with the looper's, past the endless loading indicator).
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${com.melmetro.compose.R.raw.kickbucks}"),
            ShadowMediaPlayer.MediaInfo(1500, 0))
        ShadowChoreographer.setPaused(true)
        tap(details, app.getString(com.melmetro.app.R.string.receipts_submit_submit_receipt))
        tap(details, app.getString(com.melmetro.app.R.string.receipts_submit_confirm_dialog_yes))
        idleUntil("the award") { server.account(userId).receipts[id]!!.get("receipt_status").asString == "AWARDED" }
        idleUntil("the award bubble's sound") { players.any { it.state == ShadowMediaPlayer.State.STARTED } }
    }
}
