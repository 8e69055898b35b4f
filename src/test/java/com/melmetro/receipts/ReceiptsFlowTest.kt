package com.melmetro.receipts

import android.content.Intent
import android.net.Uri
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
import retrofit2.Retrofit

/**
 * Receipts (ReceiptsActivity, as the store's "scan receipt" action opens it): the capture screen sets up the
 * recognition SDK's camera view, which stops at the SDK's native engine (not on this host); a receipt submitted
 * through the receipts repository (as the capture screen submits its pages) gets its status from the stand-in when
 * the receipt's details open from its link.
 */
@RunWith(RobolectricTestRunner::class)
class ReceiptsFlowTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication() as SKApp
    private val database = DatabaseModule().provideDatabase(app)

    @After
    fun stop() {
        database.close()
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
        Robolectric.buildActivity(ReceiptsActivity::class.java, Intent(app, ReceiptsActivity::class.java)
            .setData(Uri.parse("https://app.receipts.example/receipts/$id"))).setup()
        val dao = db.provideReceiptScanDao(database)
        idleUntil("the receipt's status") { runBlocking { dao.getById(id).first() }.receiptStatus.name == "INTERPRETED" }
        assertEquals("INTERPRETED", server.account(userId).receipts[id]!!.get("receipt_status").asString)

        // Capture: the camera view of the recognition SDK is made and bound to the screen; its native engine is not
        // on this host, so capture stops there.
        val error = assertThrows(RuntimeException::class.java) {
            Robolectric.buildActivity(ReceiptsActivity::class.java, Intent(app, ReceiptsActivity::class.java)).setup()
        }
        assertTrue(generateSequence<Throwable>(error) { it.cause }.any { it is UnsatisfiedLinkError })
    }
}
