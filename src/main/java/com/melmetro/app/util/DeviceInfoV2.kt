/*
 * Collects device, display, account and settings data from Android system services and app
 * preferences, and exposes it through the DeviceInfo2 properties. The costly root and
 * mock-location scans run in refreshDeviceInfo, which the init block calls once; their results are
 * cached in mockGpsDetected and rooted and stay unchanged until refreshDeviceInfo runs again.
 * userAgent reads those cached flags together with isSuspicious and carrierName to build a JSON
 * string. advertisingId creates an id lazily in kcid and saves it through AppPreferences, so later
 * instances reuse the stored value.
 */
package com.melmetro.app.util

import android.accounts.Account
import android.accounts.AccountManager
import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import app.device.NotificationStatusChecker
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import com.melmetro.app.application.AppPreferences
import com.melmetro.common.device.GetInstallationIdUseCase
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.locationSpoofingAllowedSync
import com.melmetro.network.DeviceInfo2
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Device info, version 2.
 */
@Instrumented
class DeviceInfoV2(
    val dataStore: MelmetroDataStore,
    private val getInstallationIdUseCase: GetInstallationIdUseCase,
    private val telephonyManager: TelephonyManager,
    private val activityManager: ActivityManager,
    private val accountManager: AccountManager,
    private val permissions: NotificationStatusChecker,
    private val contentResolver: ContentResolver,
    private val packageManager: PackageManager,
    private val appPrefs: AppPreferences,
) : DeviceInfo2 {

    /**
     * KCID_LEN is the byte count passed to generateIV for a new kcid, and HASH_ALGORITHM names the
     * MessageDigest used on account names.
     */
    companion object {
        private const val HASH_ALGORITHM = "SHA"
        private const val GOOGLE_TYPE = "com.google"
        private const val superUserPackage = "com.noshufou.android.su"
        private const val KCID_LEN = 32
    }

    val tag = "DeviceInfoV2"

    /**
     * Taken from the system Resources rather than an app context; networkType, apiLevel and
     * manufacturer all read it.
     */
    private val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics

    /**
     * Cached result of the last mock-location app scan; false until the init block runs
     * refreshDeviceInfo.
     */
    private var mockGpsDetected = false

    /**
     * Cached result of the last root check; false until the init block runs refreshDeviceInfo.
     */
    private var rooted = false

    /**
     * Returns the display height in pixels from displayMetrics.
     */
    override val networkType: Int
        get() = displayMetrics.heightPixels

    /**
     * Returns the display width in pixels from displayMetrics.
     */
    override val apiLevel: Int
        get() = displayMetrics.widthPixels

    /**
     * Read once at construction: the per-app memory class from ActivityManager, in megabytes,
     * which is not re-read later.
     */
    override val screenWidth: Int = activityManager.memoryClass

    /**
     * Hashes the ANDROID_ID secure setting on every read; userAgent also sends this value as field
     * e.
     */
    override val carrierName: String?
        get() = Crypto.sha1Hash(
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        )

    /**
     * The SIM country is used only in international builds with a non-empty SIM value; every other
     * case returns "us".
     */
    override val countryCode: String get() {
        val simCountry = telephonyManager.simCountryIso

        if (AppType.isInternational() && simCountry.isNotEmpty()) {
            return simCountry
        }
        return "us"
    }

    /**
     * runBlocking holds the calling thread until the use case returns the installation id.
     */
    override val deviceId: String get() = runBlocking {
        getInstallationIdUseCase.getId()
    }

    /**
     * Worked example: with no stored id, kcid becomes the Base64 of generateIV(32), is saved, and
     * the result is K-K-K; with a stored id X, the result is X-X-X.
     */
    override val advertisingId: String?
        get() {
            // Previously stored id, if any.
            var deviceId = appPrefs.getDeviceId()

            // Generate kcId if needed
            if (kcid == null) {
                // A previously stored id wins; new bytes are generated only when appPrefs holds
                // none.
                kcid = deviceId ?: String(
                    Base64.encode(
                        appPrefs.generateIV(KCID_LEN), Base64.DEFAULT
                    )
                )
            }

            // Save the new id if none was stored yet.
            if (deviceId == null && kcid != null) {
                // Saving here lets later instances, whose kcid starts null, pick up the same value
                // through getDeviceId.
                appPrefs.saveDeviceId(kcid!!)
                deviceId = kcid
            }

            return if (deviceId == null || kcid == null) {
                null
            } else {
                "$kcid-$kcid-$deviceId"
            }
        }

    /**
     * Converts real pixels to dp by dividing by density and rounding, e.g. 1080x2400 at density
     * 2.75 gives 393x873.
     */
    override fun getDisplaySize(displayContext: Context): Point {
        val metrics = DisplayMetrics()
        val size = Point()
        readRealMetrics(displayContext, metrics)
        size.x = (metrics.widthPixels / metrics.density).roundToInt()
        size.y = (metrics.heightPixels / metrics.density).roundToInt()
        return size
    }

    override val locale: String
        get() {
            val version = Build.VERSION.RELEASE  // e.g. 2.3
            // A release with anything other than digits and dots becomes the first character's
            // code minus 'G', e.g. "K" gives "4.-1"; an empty release also fails the regex, and
            // indexing its first character then throws.
            val validVersion = if (!version.matches("^[0-9.]+$".toRegex())) {
                val versionCode = version[0].code - 'G'.code
                "$versionCode.-1"  // e.g. 3.-1
            } else {
                version
            }

            return "Android/$validVersion"
        }

    override val osVersion: String
        get() = Build.MANUFACTURER + "/" + Build.MODEL //e.g. Samsung/Nexus S

    override val model: String
        get() = Build.MODEL

    /**
     * Reports the display as width,height/xdpi,ydpi, e.g. 1080,2400/420.0,420.0, since the dpi
     * values are floats.
     */
    override val manufacturer: String
        get() = "${displayMetrics.widthPixels},${displayMetrics.heightPixels}/${displayMetrics.xdpi},${displayMetrics.ydpi}"

    /**
     * Packs three RetrofitUtils checks into a bitmask: all three true gives 7, and only the second
     * true gives 2.
     */
    override val appVersionCode: Int
        get() {
            var code = 0

            if (RetrofitUtils.hasCapabilityOne()) {
                code = code or 1
            }
            if (RetrofitUtils.hasCapabilityTwo()) {
                code = code or 2
            }
            if (RetrofitUtils.hasCapabilityFour()) {
                code = code or 4
            }

            return code
        }

    /**
     * International builds always report false; otherwise this reads
     * dataStore.locationSpoofingAllowedSync, and isSuspicious negates the result.
     */
    override val isLowMemory: Boolean
        get() = when {
            AppType.isInternational() -> false
            else -> dataStore.locationSpoofingAllowedSync
        }

    /**
     * Lives only within this instance, with null until advertisingId first runs; its initializer
     * runs before the init block.
     */
    private var kcid: String? = null

    /**
     * Both scans may start a process or check files, so this call blocks until they finish.
     */
    override fun refreshDeviceInfo() {
        mockGpsDetected = hasMockLocationApp()
        rooted = hasSuperUserBinary()
    }

    /**
     * True only when a mock-location signal is present and isLowMemory is false. For example, a
     * mock app in a domestic build that allows spoofing gives false.
     */
    private val isSuspicious: Boolean
        get() {
            val mockGps = mockGpsDetected || isMockLocationSettingOn
            val masEnabled = !isLowMemory

            return mockGps && masEnabled
        }

    /**
     * Lists enabled third-party packages through the pm shell command and stops at the first line
     * containing one of the three markers; any failure leaves the result false.
     */
    private fun hasMockLocationApp(): Boolean {
        var hasMockLocationApp = false
        try {
            val p = Runtime.getRuntime().exec("pm list packages -f -e -3")
            val reader = BufferedReader(InputStreamReader(p.inputStream))
            try {
                var line: String? = ""
                var currentLine: String?

                while ((reader.readLine().also { line = it }) != null) {
                    currentLine = line

                    if (currentLine != null &&
                            (currentLine.contains("fakegps") ||
                                    currentLine.contains("mocklocation") ||
                                    currentLine.contains("fakelocation"))
                    ) {
                        hasMockLocationApp = true
                        break
                    }
                }
            } finally {
                // Running in finally releases the reader and the process even after an early break
                // or a failing readLine.
                reader.close()
                p.destroy()
            }
        } catch (e: Exception) {
        }
        return hasMockLocationApp
    }

    /**
     * Checks in order and stops at the first hit: the superUserPackage install, then test-keys in
     * Build.TAGS, then any listed su path.
     */
    private fun hasSuperUserBinary(): Boolean {
        try {
            // A missing package throws NameNotFoundException, which falls through to the later
            // checks.
            packageManager.getPackageInfo(superUserPackage, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            // ignore
        }

        var hasRoot = false

        val buildTags = Build.TAGS

        if (buildTags != null && buildTags.contains("test-keys")) {
            hasRoot = true
        } else {
            val superuserPaths = arrayOf(
                "/system/app/Superuser.apk",
                "/data/data/eu.chainfire.supersu",
                "com.noshufou.android.su",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su")

            // Any existing entry marks the device as rooted; an error on one entry is ignored and
            // the loop moves on.
            for (superuserPath in superuserPaths) {
                try {
                    val filePath = File(superuserPath)
                    if (filePath.exists()) {
                        hasRoot = true
                        break
                    }
                } catch (ignored: Exception) { // ignore
                }
            }
        }
        return hasRoot
    }

    /**
     * Read live on every access, unlike the cached app scan; a missing setting counts as off.
     */
    private val isMockLocationSettingOn: Boolean
        get() {
            val contentResolver = contentResolver
            return if (contentResolver != null) {
                try {
                    Settings.Secure.getInt(contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION) == 1
                } catch (e: Settings.SettingNotFoundException) {
                    false
                }
            } else {
                false
            }
        }

    /**
     * Builds keys c (hashed account names), d (isSuspicious), e (carrierName) and f (rooted). A
     * JSONException stops the later puts, but the partial object is still returned as a string.
     */
    override val userAgent: String
        get() {
            val json = JSONObject()
            try {
                run {
                    if (accountManager != null) {
                        val accounts = accountManager.getAccountsByType(GOOGLE_TYPE)
                        val hashedAcctArray = JSONArray().apply {
                            for (account: Account in accounts) {
                                // Each name is hashed before it is stored, and a null hash is put
                                // into the array as-is.
                                put(hashAccountName(account.name))
                            }
                        }
                        json.put("c", hashedAcctArray)
                    }
                }

                json.put("d", isSuspicious)
                json.put("e", carrierName)
                json.put("f", rooted)
            } catch (je: JSONException) {
                Log.w(tag, je)
            }

            return JSONObjectInstrumentation.toString(json)
        }

    /**
     * Returns null for a null or empty name or a missing algorithm; otherwise returns the Base64
     * of the digest of the name's UTF-8 bytes.
     */
    private fun hashAccountName(name: String?): String? {
        var hashedName: String? = null
        if (name != null && name.isNotEmpty()) {
            try {
                val digest = MessageDigest.getInstance(HASH_ALGORITHM)
                digest.update(name.toByteArray(StandardCharsets.UTF_8))
                val hashValue = digest.digest()

                hashedName = hashValue?.let { hashValue ->
                    val encoded = Base64.encode(hashValue, 0)
                    String(encoded, StandardCharsets.US_ASCII)
                }
            } catch (e: NoSuchAlgorithmException) {
                Log.w(tag, e)
            }
        }

        return hashedName
    }

    private fun readRealMetrics(displayContext: Context, outMetrics: DisplayMetrics) {
        // API 30 and above reads the context display's real metrics; older versions read the
        // default display's metrics through WindowManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayContext.display?.getRealMetrics(outMetrics)
        } else {
            displayContext.getSystemService(Context.WINDOW_SERVICE).let { wsm ->
                (wsm as WindowManager).defaultDisplay.getMetrics(outMetrics)
            }
        }
    }

    /**
     * Runs the scans during construction so that userAgent does not read the false defaults.
     */
    init {
        refreshDeviceInfo()
    }
}
