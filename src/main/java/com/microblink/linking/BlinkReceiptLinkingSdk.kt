/*
 * Singleton that sets up the account linking SDK: touching it loads the native library, and the
 * debug and logger setters pass their values to Timberland. initialize starts the core SDK and
 * fills the license and product intelligence keys from its argument or the manifest meta-data. If
 * either key is blank it reports the failure through the callback; otherwise it loads the stored
 * access token and sets sdkInitialized. It then starts callLicenseService, which either resolves
 * at once from a stored token or fetches one on the IO executor, and runs tracking once that Task
 * succeeds.
 */
package com.microblink.linking

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Keep
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.microblink.core.AccessToken
import com.microblink.core.AccessTokenManager
import com.microblink.core.BlinkReceiptCoreSdk
import com.microblink.core.InitializeCallback
import com.microblink.core.License
import com.microblink.core.Logger
import com.microblink.core.NoOpLogger
import com.microblink.core.Timberland
import com.microblink.core.internal.ExecutorSupplier
import com.microblink.core.internal.Processor
import com.microblink.core.internal.services.LicenseServiceImpl
import com.microblink.linking.internal.NativeLibraryLoader
import com.microblink.linking.internal.Sdk
import com.microblink.linking.order.WorkerServiceImpl2

/**
 * Main class for the account linking SDK.
 */
@Keep
object BlinkReceiptLinkingSdk {
    /**
     * The current version name of the library
     */
    const val BUNDLE_VERSION = "2.4.12"

    /**
     * Enables debug logging
     */
    @JvmStatic
    @get:JvmName("debug")
    @set:JvmName("debug")
    var debug = false
        set(value) {
            // Timberland is switched before the field is stored, so the logging state and the
            // property end up with the same value.
            Timberland.enable(value)
            field = value
        }

    init {
        // Runs once, the first time the object is used, so the native library is loaded before
        // initialize or any other member runs.
        NativeLibraryLoader.loadNativeLibrary()
    }

    /**
     * Used in conjunction with debug mode to inject your own logging implementation
     */
    @JvmStatic
    @get:JvmName("logger")
    @set:JvmName("logger")
    var logger: Logger = NoOpLogger()
        set(value) {
            Timberland.logger(value)
            field = value
        }

    /**
     * The license key, read from the manifest metadata if not set
     */
    @JvmStatic
    @get:JvmName("licenseKey")
    @set:JvmName("licenseKey")
    var licenseKey: String? = null

    /**
     * The product intelligence key, read from the manifest metadata if not set
     */
    @JvmStatic
    @get:JvmName("productIntelligenceKey")
    @set:JvmName("productIntelligenceKey")
    var productIntelligenceKey: String? = null

    /**
     * Volatile so that a write made inside the synchronized initialize is visible to readers on
     * other threads that do not take the lock.
     */
    @Volatile
    internal var sdkInitialized: Boolean = false

    /**
     * Starts as Sdk.NONE; every call to initialize replaces it with Sdk.create(Processor.DEVICE).
     */
    @JvmStatic
    @get:JvmName("sdk")
    @set:JvmName("sdk")
    var sdk = Sdk.NONE

    /**
     * Returns a Task that completes true once an access token is available, either one already
     * stored or one fetched from the license service; failures complete the Task with the
     * exception instead of throwing.
     */
    private fun callLicenseService(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        // This throws straight to the caller instead of failing the Task, so the core SDK must be
        // initialized first.
        val context = BlinkReceiptCoreSdk.applicationContext()
            ?: throw IllegalArgumentException("Required value was null.")

        val hasAccessToken =
            AccessTokenManager.getInstance(context).hasAccessToken()

        // A stored token means no network call: the Task is already complete when it is returned.
        if (hasAccessToken) {
            Timberland.d("access token found!")
            source.setResult(true)
            return source.task
        }

        try {
            // The outer try only catches errors raised while handing the work to the executor;
            // errors inside the work are caught by the inner try.
            ExecutorSupplier.getInstance().io().execute {
                try {
                    val service = LicenseServiceImpl()
                    val model = Build.MODEL

                    val request = License.newBuilder()
                        .name(BlinkReceiptCoreSdk.packageName(context))
                        .token(licenseKey)
                        .type(model)
                        .location(null)
                        .os("Android ${Build.VERSION.RELEASE}")
                        .sdkVersion(versionName(context))
                        .deviceModel(model)
                        .deviceName(Build.DEVICE)
                        .manufacturer(Build.MANUFACTURER)
                        .androidRelease(Build.VERSION.RELEASE)
                        .apiLevel(Build.VERSION.SDK_INT)
                        .build()

                    val response = service.checkLicense(request)

                    val accessToken = response.token()

                    // The token is stored only when the call succeeds and the token is non-blank;
                    // for example, success with a blank token fails the Task with "License call
                    // failed!".
                    if (response.success() && !accessToken.isNullOrBlank()) {
                        val context1 = BlinkReceiptCoreSdk.applicationContext()
                        if (context1 != null) {
                            AccessTokenManager.getInstance(context1)
                                .currentAccessToken(AccessToken(response.id(), accessToken))
                            source.setResult(true)
                        } else {
                            // This throw is caught by the inner catch below, so the Task fails
                            // with it.
                            throw IllegalArgumentException("Required value was null.")
                        }
                    } else {
                        source.setException(Exception("License call failed!"))
                    }

                } catch (e: Exception) {
                    Timberland.e(e)
                    source.setException(e)
                }
            }


        } catch (e: Exception) {
            Timberland.e(e)
            source.setException(e)
        }
        // Returned before the background work finishes; callers must use listeners to see the
        // outcome.
        return source.task
    }

    /**
     * The OTA version; falls back to BUNDLE_VERSION when not set
     */
    @JvmStatic
    @get:JvmName("ota")
    @set:JvmName("ota")
    var ota: String? = null
        set(value) {
            // Null is replaced with BUNDLE_VERSION here, but an empty string is stored as given
            // and only replaced by the getter.
            field = value ?: BUNDLE_VERSION
        }
        get() {
            // Example: after ota = "", this getter stores and returns BUNDLE_VERSION.
            if (field.isNullOrEmpty()) {
                field = BUNDLE_VERSION
            }
            return field
        }

    /**
     * return version code
     */
    @JvmStatic
    @JvmName("versionCode")
    fun versionCode(context: Context): String? =
        try {
            // Yields null instead of throwing if the resource cannot be read.
            context.getString(R.string.linking_app_version_code)
        } catch (e: Exception) {
            Timberland.e(e)
            null
        }

    @JvmStatic
    @JvmName("versionName")
    fun versionName(context: Context): String? = try {
        // Used as sdkVersion in the license request, so a failed lookup sends null there.
        context.getString(R.string.linking_app_version_name)
    } catch (e: Exception) {
        Timberland.e(e)
        null
    }

    /**
     * Initializes the SDK
     * @param context The context
     * @param complete Notified when initialization completes or fails
     * @param license the license key
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun initialize(
        context: Context,
        complete: InitializeCallback? = null,
        license: String? = null
    ) {
        val c: Context = context
        BlinkReceiptCoreSdk.initialize(c.applicationContext)
        sdk = Sdk.create(Processor.DEVICE)
        // An empty or null argument leaves any earlier key in place, which also lets the manifest
        // lookup below fill it.
        if (!license.isNullOrEmpty()) {
            licenseKey = license
        }

        // If the lookup fails, the error is logged and the manifest step is skipped, as if there
        // were no meta-data.
        val ai: ApplicationInfo? = try {
            c.packageManager.getApplicationInfo(c.packageName, PackageManager.GET_META_DATA)
        } catch (e: Exception) {
            Timberland.e(e)
            null
        }

        if (ai != null) {
            val ak = "com.microblink.ProductIntelligence"
            // Manifest values apply only when no key is set yet, and values that are not Strings
            // are ignored.
            if (productIntelligenceKey == null) {
                ai.metaData?.get(ak)?.let {
                    if (it is String) {
                        productIntelligenceKey = it
                    }
                }
            }
            if (licenseKey == null) {
                val lk = "com.microblink.LicenseKey"
                ai.metaData?.get(lk)?.let {
                    if (it is String) {
                        licenseKey = it
                    }
                }
            }
        }

        // Checked before the license key. The stored token is still loaded, sdkInitialized is
        // reset to false, and the callback gets the error. It throws instead if the core SDK has
        // no context.
        if (productIntelligenceKey.isNullOrBlank()) {
            BlinkReceiptCoreSdk.applicationContext()?.let {
                AccessTokenManager.getInstance(it).loadAccessToken()
            } ?: throw IllegalArgumentException("failed to obtain context from core sdk")
            sdkInitialized = false
            complete?.onException(Throwable("product intelligence key can not be null or empty!"))
            return
        }
        // Same handling as the product intelligence key, reached only when that key is present.
        if (licenseKey.isNullOrBlank()) {
            BlinkReceiptCoreSdk.applicationContext()?.let {
                AccessTokenManager.getInstance(it).loadAccessToken()
            } ?: throw IllegalArgumentException("failed to obtain context from core sdk")
            sdkInitialized = false
            complete?.onException(Throwable("license key can not be null or empty!"))
            return
        }
        // A repeat call with both keys present reloads the token, starts the license call and
        // tracking again, and returns from initialize inside this let.
        if (sdkInitialized) {
            BlinkReceiptCoreSdk.applicationContext()?.let {
                AccessTokenManager.getInstance(it).loadAccessToken()
                callLicenseService().addOnSuccessListener {
                    Timberland.d("license call success!")

                    try {
                        WorkerServiceImpl2(c, sdk).tracking()
                    } catch (e: Throwable) {
                        Timberland.e(e)
                    }

                }.addOnFailureListener {
                    Timberland.e(it)
                }
                // Called without waiting for the license Task, so completion does not mean the
                // license check passed.
                complete?.onComplete()
                return
            } ?: throw IllegalArgumentException("failed to obtain context from core sdk")
        }


        // First successful initialization: from here on, later calls take the branch above.
        val context1 = BlinkReceiptCoreSdk.applicationContext()
            ?: throw IllegalArgumentException("failed to obtain context from core sdk")
        AccessTokenManager.getInstance(context1).loadAccessToken()
        // Set before the license call starts, so it stays true even if that call later fails.
        sdkInitialized = true
        callLicenseService().addOnSuccessListener {
            Timberland.d("license call success!")

            // Any Throwable from tracking is caught and logged so it does not escape the success
            // listener.
            try {
                WorkerServiceImpl2(c, sdk).tracking()
            } catch (e: Throwable) {
                Timberland.e(e)
            }
        }.addOnFailureListener {
            Timberland.e(it)
        }
        complete?.onComplete()

    }


}
