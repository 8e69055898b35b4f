package com.microblink

import android.app.Activity
import android.os.Looper
import com.microblink.core.AccessTokenManager
import com.microblink.core.InitializeCallback
import com.microblink.core.Logger
import com.microblink.digital.BlinkReceiptDigitalSdk
import com.microblink.linking.AccountLinkingClient
import com.microblink.linking.BlinkReceiptLinkingSdk
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The receipt SDKs as the app starts them: each stays locked while the licence is refused. */
@RunWith(RobolectricTestRunner::class)
class ReceiptSdkLicenceTest {
    private val app = RuntimeEnvironment.getApplication()

    private class Outcome : InitializeCallback {
        var completed = false
        var error: Throwable? = null
        override fun onComplete() { completed = true }
        override fun onException(e: Throwable) { error = e }
    }

    @Test
    fun recognizerStartedByTheProviderRefusesToScanWithoutALicence() {
        // BlinkRecognizerProvider, declared in the manifest, has run BlinkReceiptSdk.initialize at start.
        assertFalse(BlinkReceiptSdk.initialized())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = RecognizerView(activity)
        assertThrows(SdkNotInitializedException::class.java) { view.initialize(ScanOptions.newBuilder().build()) }
    }

    @Test
    fun eReceiptLicenceCallIsRefusedAndNoAccessTokenIsStored() {
        val errors = CopyOnWriteArrayList<Any?>()
        BlinkReceiptDigitalSdk.logger(Proxy.newProxyInstance(Logger::class.java.classLoader, arrayOf(Logger::class.java)) { _, method, args ->
            if (method.name == "e") errors.add(args?.firstOrNull())
            null
        } as Logger)
        val outcome = Outcome()
        BlinkReceiptDigitalSdk.initialize(app, "not-a-licence", outcome)
        assertTrue(outcome.completed)
        // The licence call runs on the io executor; its failure is reported on the main looper.
        val refused = { errors.any { (it as? Throwable)?.message == "License call failed!" } }
        val deadline = System.currentTimeMillis() + 60_000
        while (!refused() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(refused())
        assertFalse(AccessTokenManager.getInstance(app).hasAccessToken())
    }

    @Test
    fun accountLinkingNeedsItsKeysAndAClientCannotBeMadeWithoutTheSdk() {
        val outcome = Outcome()
        BlinkReceiptLinkingSdk.initialize(app, outcome, "not-a-licence")
        assertFalse(outcome.completed)
        assertEquals("product intelligence key can not be null or empty!", outcome.error?.message)
        assertThrows(Throwable::class.java) { AccountLinkingClient(app) }
    }
}
