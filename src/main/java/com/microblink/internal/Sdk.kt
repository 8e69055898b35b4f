/*
 * Defines the recognizer contract as an open class whose methods return inert defaults (null,
 * false, 0, Unit or CPU_INDEX), so callers can run without native code. The one piece of state is
 * initialized: initialize sets it and destroy clears it. The companion's create returns the shared
 * no-op NONE on x86 processors and a native-backed RecognizerSdk otherwise. The three token
 * getters are the exception: they throw unless a subclass overrides them.
 */
package com.microblink.internal

import android.content.Context
import android.graphics.Bitmap

import androidx.annotation.Keep

import com.microblink.EdgeDetection
import com.microblink.OcrResult
import com.microblink.core.Timberland
import com.microblink.core.internal.emulator
import com.microblink.core.internal.Processor
import com.microblink.internal.merchant.MerchantDetection

import java.util.ArrayList

import kotlin.jvm.Transient

@Keep
open class Sdk {

    @Volatile
    var initialized: Boolean = false

    open fun scanningSessionEnded(): OcrResult? = null

    open fun unloadModels(): Unit = Unit

    open fun releaseMemory(): Unit = Unit

    open fun abnLookup(data: String, rawResults: List<String>): MerchantDetection? = null

    open fun phoneResults(data: String, rawResults: ArrayList<String>, city: String, state: String): MerchantDetection? = null

    open fun googlePhoneResults(data: String, rawResults: List<String>): MerchantDetection? = null

    open fun yelpPhoneResults(data: String): MerchantDetection? = null

    open fun performOcr(
        retailerId: Int,
        ocrCorrections: Boolean,
        bitmap: Bitmap,
        countryCode: String,
        csv: List<List<String>>?,
        needToResetParser: Boolean,
        bannerId: Int,
        invertedOcr: Boolean
    ): OcrResult? = null

    open fun loadModels(): String? = null

    open fun unlockFeatures(packageName: String): Boolean = false

    open fun cameraFrame(cameraFramePtr: Long, resultBitmap: Bitmap): Boolean = false

    open fun loyaltyForBannerId(bannerId: Int): Boolean = false

    open fun bannerIds(bannerId: Int): Unit = Unit

    /**
     * CPU_INDEX (-1.0f) is the same sentinel RecognizerSdk returns when its native call fails.
     */
    open fun cpuPowerIndex() = CPU_INDEX

    open fun filterFrameResults(bitmap: Bitmap): FilterResults? = null

    open fun blurScore(cameraFramePtr: Long): Int = 0

    open fun logoDetection(bitmap: Bitmap): ArrayList<LogoResult>? = null

    open fun detectEdges(bitmap: Bitmap): EdgeDetection? = null

    open fun destroy() {
        initialized = false
    }

    /**
     * The base default marks itself initialized and returns the fixed non-null SDK_NO_OP text.
     * NONE overrides this to stay uninitialized and return null.
     */
    open fun initialize(context: Context, licenseKey: String, licenseeName: String?): String? {
        initialized = true
        return SDK_NO_OP
    }

    /**
     * These throw instead of returning a default. SecureStore catches the throw and falls back to
     * unencrypted storage.
     */
    open fun scriptsToken(): String = throw IllegalStateException("unable to load scripts token from defaults")
    open fun storageToken(): String = throw IllegalStateException("unable to load storage token from defaults")
    open fun linuxToken(): String = throw IllegalStateException("unable to load linux token from defaults")

    @Keep
    companion object {
        private const val SDK_NO_OP = "Sdk was initialized with no-op!"
        const val CPU_INDEX = -1.0f

        // No-op instance used when the native recognizer can't run (x86).
        @Transient
        @JvmField
        val NONE: Sdk = object : Sdk() {
            override fun destroy(): Unit {
                initialized = false
            }

            // initialized stays false after this call, so NONE reports itself as not initialized.
            override fun initialize(context: Context, licenseKey: String, licenseeName: String?): String? {
                initialized = false
                return null
            }
        }

        // processor.x86() is checked first. x86 reuses the shared NONE and only logs the emulator
        // check; any other processor gets a new RecognizerSdk, which loads the native library on
        // construction.
        fun create(processor: Processor) = when {
            processor.x86() -> NONE.also {
                Timberland.d("x86 emulator=${emulator()}")
            }
            else -> RecognizerSdk(Timberland.logger())
        }
    }
}
