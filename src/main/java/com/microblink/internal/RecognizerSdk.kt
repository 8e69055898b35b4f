/*
 * Backs the Sdk contract with the native library. Each override forwards to a private external
 * function of that library. Construction loads the library first, so every external call below
 * depends on the init block having run. Most overrides catch any throwable, log it and return a
 * fallback: a stack-trace string, null, false, 0 or -1f. scanningSessionEnded, performOcr, the
 * feature and banner lookups and the three token getters are not caught, so a native throwable
 * reaches the caller.
 */
package com.microblink.internal

import android.content.Context
import android.graphics.Bitmap

import androidx.annotation.Keep

import com.microblink.EdgeDetection
import com.microblink.OcrResult
import com.microblink.core.Logger
import com.microblink.internal.merchant.MerchantDetection

import java.util.ArrayList

@Keep
class RecognizerSdk(private val logger: Logger) : Sdk() {

    init {
        // This is the same loader call SecureStore makes in its own init.
        NativeLibraryLoader.loadNativeLibrary()
    }


    /**
     * There is no catch here, so a throwable from the native side goes straight to the caller.
     */
    override fun scanningSessionEnded(): OcrResult? = scanningSessionHasEnded()


    /**
     * Returns Unit whether or not unloading succeeds; a failure is only logged.
     */
    override fun unloadModels(): Unit =
        try {
            unloadAllModels()
        } catch (t: Throwable) {
            logger.e(t)
        }

    /**
     * On success, any native message is logged at error level, yet initialized still becomes true,
     * so a non-null return does not mean failure at this layer. On a throwable, initialized
     * becomes false and the stack trace text is returned. Callers therefore get a String in both
     * outcomes, unless the native call itself returns null.
     */
    override fun initialize(context: Context, licenseKey: String, licenseeName: String?): String? = try {
        val message = initializeNative(context, licenseKey, licenseeName)
        message?.let { logger.e("sdk initialize message $it") }
        initialized = true
        message
    } catch (t: Throwable) {
        logger.e(t)
        initialized = false
        t.stackTraceToString()
    }


    /**
     * Native null passes through unchanged. A throwable becomes its stack trace, so a non-null
     * result may be either a native message or a failure trace.
     */
    override fun loadModels(): String? =
        try {
            loadModelsAndReserveMemory()
        } catch (t: Throwable) {
            logger.e(t)
            t.stackTraceToString()
        }

    /**
     * Like unloadModels, a failure here is logged and then swallowed.
     */
    override fun releaseMemory(): Unit =
        try {
            releaseReservedMemory()
        } catch (t: Throwable) {
            logger.e(t)
        }

    /**
     * The four merchant lookups share one shape: runCatching wraps the native call, onFailure
     * logs, and getOrNull turns any throwable into null. That null matches the base class default.
     */
    override fun abnLookup(data: String, rawResults: List<String>) =
        runCatching {
            processABNLookup(data, rawResults)
        }.onFailure {
            logger.e(it)
        }.getOrNull()

    override fun phoneResults(data: String, rawResults: ArrayList<String>, city: String, state: String) =
        runCatching {
            processDbPhoneResults(data, rawResults, city, state)
        }.onFailure {
            logger.e(it)
        }.getOrNull()

    override fun googlePhoneResults(data: String, rawResults: List<String>) =
        runCatching {
            processGooglePhoneResults(data, rawResults)
        }.onFailure {
            logger.e(it)
        }.getOrNull()

    override fun yelpPhoneResults(data: String) =
        runCatching {
            processYelpPhoneResults(data)
        }.onFailure {
            logger.e(it)
        }.getOrNull()

    /**
     * Only a non-null result is logged, at debug level, through its toString. A throwable from
     * performDeepOcr is not caught here.
     */
    override fun performOcr(
        retailerId: Int,
        ocrCorrections: Boolean,
        bitmap: Bitmap,
        countryCode: String,
        csv: List<List<String>>?,
        needToResetParser: Boolean,
        bannerId: Int,
        invertedOcr: Boolean
    ): OcrResult? =
        performDeepOcr(retailerId, ocrCorrections, bitmap, countryCode, csv, needToResetParser, bannerId, invertedOcr)
            ?.also { logger.d("ocr results $it") }


    /**
     * getOrDefault(false) makes a throwable indistinguishable from a native false.
     */
    override fun cameraFrame(cameraFramePtr: Long, resultBitmap: Bitmap) = runCatching {
        processCameraFrame(cameraFramePtr, resultBitmap)
    }.onFailure {
        logger.e(it)
    }.getOrDefault(false)

    /**
     * packageName is passed to the native side as its token argument, with no catch.
     */
    override fun unlockFeatures(packageName: String): Boolean = unlockFeature(packageName)

    override fun loyaltyForBannerId(bannerId: Int): Boolean = loyaltyForBanner(bannerId)

    override fun bannerIds(bannerId: Int) = bannerId(bannerId)

    /**
     * The -1f fallback equals Sdk.CPU_INDEX, which the base class returns. Callers see the same
     * sentinel whether the native side is absent or failed.
     */
    override fun cpuPowerIndex() = runCatching {
        powerIndex().also { logger.d("cpu power index $it") }
    }.onFailure {
        logger.e(it)
    }.getOrDefault(-1f)

    override fun filterFrameResults(bitmap: Bitmap): FilterResults? = runCatching {
        filterFrameForResults(bitmap)
    }.onFailure {
        logger.e(it)
    }.getOrNull()

    /**
     * The 0 fallback is also the base class default.
     */
    override fun blurScore(cameraFramePtr: Long): Int = runCatching {
        frameBlurScore(cameraFramePtr)
    }.onFailure {
        logger.e(it)
    }.getOrDefault(0)

    override fun logoDetection(bitmap: Bitmap) = runCatching {
        performLogoDetection(bitmap)
    }.onFailure {
        logger.e(it)
    }.getOrNull()

    override fun detectEdges(bitmap: Bitmap): EdgeDetection? = runCatching {
        detectEdgesInBitmap(bitmap)
    }.onFailure { logger.e(it) }.getOrNull()

    /**
     * terminate runs before super.destroy inside one runCatching. If terminate throws,
     * super.destroy is skipped and initialized keeps its previous value.
     */
    override fun destroy() {
        runCatching {
            terminate()
            super.destroy()
        }.onFailure {
            logger.e(it)
        }
    }

    /**
     * Unlike the base versions, which always throw IllegalStateException, these return whatever
     * native gives. SecureStore.storage relies on storageToken here.
     */
    override fun scriptsToken(): String = scripts()

    override fun storageToken(): String = storage()

    override fun linuxToken(): String = linux()

    /**
     * A call to any of these before the library load succeeds fails with UnsatisfiedLinkError.
     */
    private external fun terminate()
    private external fun scripts(): String
    private external fun storage(): String
    private external fun linux(): String
    private external fun initializeNative(
        context: Context?,
        license: String?,
        licenseeName: String?
    ): String?

    private external fun loadModelsAndReserveMemory(): String?
    private external fun unlockFeature(token: String): Boolean
    private external fun loyaltyForBanner(id: Int): Boolean
    private external fun bannerId(id: Int)
    private external fun processABNLookup(data: String, results: List<String>): MerchantDetection
    private external fun processDbPhoneResults(data: String, results: ArrayList<String>, city: String, state: String): MerchantDetection
    private external fun processGooglePhoneResults(data: String, results: List<String>): MerchantDetection
    private external fun scanningSessionHasEnded(): OcrResult?
    private external fun unloadAllModels()
    private external fun releaseReservedMemory()
    private external fun processCameraFrame(frame: Long, bitmap: Bitmap): Boolean
    private external fun processYelpPhoneResults(data: String): MerchantDetection
    /**
     * Arguments map by position from performOcr, for example retailerId to processId and
     * needToResetParser to storyState.
     */
    private external fun performDeepOcr(
        processId: Int,
        withHints: Boolean,
        image: Bitmap,
        country: String,
        storyExemplar: List<List<String>>?,
        storyState: Boolean,
        storyId: Int,
        invertedMode: Boolean
    ): OcrResult?
    private external fun powerIndex(): Float
    private external fun filterFrameForResults(bitmap: Bitmap): FilterResults?
    private external fun frameBlurScore(dimensions: Long): Int
    private external fun detectEdgesInBitmap(frame: Bitmap): EdgeDetection?
    private external fun performLogoDetection(bitmap: Bitmap): ArrayList<LogoResult>?
}
