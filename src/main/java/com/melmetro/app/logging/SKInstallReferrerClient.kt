package com.melmetro.app.logging

import android.content.Context
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.melmetro.app.application.SKApp
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Wrapper for android install referrer api
 */
internal object SKInstallReferrerClient {
    private const val fetchedKey = "o"
    private const val unavailableKey = "u"
    private const val referrerKey = "r"
    private const val clickTimestampKey = "c"
    private const val installBeginKey = "b"
    private const val installedKey = "i"
    private const val pendingKey = "w"
    private const val wrIdKey = "sk_wr_id"
    private const val promoCodeKey = "promo_code"
    private var referrerRequested = false
    private val prefsFileName = "i"

    /**
     * Initialized on first access to this object, so SKApp must already exist or this throws.
     */
    private val prefs = SKApp.getInstance()!!.applicationContext
        .getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)
    var installBeginTimestamp: Long
        get() = prefs.getLong(installBeginKey, 0)
        set(installBeginTimestamp) = prefs.edit().putLong(installBeginKey, installBeginTimestamp).apply()

    var referrer: String?
        get() = prefs.getString(referrerKey, null)
        private set(referrer) = prefs.edit().putString(referrerKey, referrer).apply()

    var clickTimestamp: Long
        get() = prefs.getLong(clickTimestampKey, 0)
        set(clickTimestamp) = prefs.edit().putLong(clickTimestampKey, clickTimestamp).apply()

    val promoCode: String?
        get() {
            val savedReferrer = referrer ?: return null
            // Values are read after URL decoding; an encoded '&' or '=' inside a value changes how
            // pairs split.
            val decodedReferrer = URLDecoder.decode(savedReferrer, "UTF-8")
            for (pair in decodedReferrer.split("&".toRegex()).toTypedArray()) {
                val keyValue = pair.split("=".toRegex()).toTypedArray()
                // Requires exactly one '=', so a value containing '=' is ignored rather than
                // truncated.
                if (keyValue.size == 2 && keyValue[0] == promoCodeKey) {
                    return keyValue[1]
                }
            }
            return null
        }

    var isInstalled: Boolean
        get() = prefs.getBoolean(installedKey, false)
        set(installed) = prefs.edit().putBoolean(installedKey, installed).apply()

    var isPending: Boolean
        get() = prefs.getBoolean(pendingKey, false)
        set(pending) = prefs.edit().putBoolean(pendingKey, pending).apply()

    private var isFetched: Boolean
        get() = prefs.getBoolean(fetchedKey, false)
        set(fetched) = prefs.edit().putBoolean(fetchedKey, fetched).apply()

    private var isUnavailable: Boolean
        /**
         * True when the install referrer service reported SERVICE_UNAVAILABLE.
         */
        get() = prefs.getBoolean(unavailableKey, false)
        private set(referrerInstallUnavailable) = prefs.edit()
            .putBoolean(unavailableKey, referrerInstallUnavailable).apply()

    @Throws(UnsupportedEncodingException::class)
    fun getWrId(): String? {
        // check if we have the param stored
        val savedReferrer = referrer ?: return null
        val decodedReferrer = URLDecoder.decode(savedReferrer, "UTF-8")
        for (pair in decodedReferrer.split("&".toRegex()).toTypedArray()) {
            val keyValue = pair.split("=".toRegex()).toTypedArray()
            if (keyValue.size == 2 && keyValue[0] == wrIdKey) {
                return keyValue[1]
            }
        }
        return null
    }

    /**
     * Maintain a list of callback listeners for the install referrer.
     */
    private val pendingListeners = HashSet<InstallReferrerCallback>()

    /**
     * Fetch google referrer data and call the passed in listener. Data
     * connection to fetch referrer is opened only once and will be closed once
     * the fetch is complete. Listeners that registered before fetch completion
     * will be notified when fetch is complete. If the referrer was already fetched or
     * if the referrer api responded with [InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE]
     * the call {@link InstallReferrerCallback#onReferrerResult(int)} in listener is
     * dispatched immediately.
     *
     * @param listener the listener to invoke when referrer fetch is complete or
     * if it is already set.
     */
    @Synchronized
    fun fetchReferrer(listener: InstallReferrerCallback) {
        // Both results are persisted, so after one answer the service is never contacted again
        // across launches.
        if (isFetched) {
            listener.onReferrerResult(InstallReferrerClient.InstallReferrerResponse.OK)
            return
        }
        if (isUnavailable) {
            listener.onReferrerResult(InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE)
            return
        }
        // Listeners wait in the set until the single in-flight request answers; a HashSet drops a
        // second add of the same listener.
        pendingListeners.add(listener)
        if (referrerRequested) {
            // Already in progress.
            return
        }

        // Not persisted, so a request that never answers blocks further requests only until the
        // process restarts.
        referrerRequested = true

        val context = SKApp.getInstance()!!
        val referrerClient = InstallReferrerClient.newBuilder(context.applicationContext).build()
        referrerClient.startConnection(InstallReferrerListener(referrerClient))
    }

    class InstallReferrerListener(private val client: InstallReferrerClient) :
        InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            when (responseCode) {
                InstallReferrerClient.InstallReferrerResponse.OK -> {
                    val referrerDetails = client.installReferrer
                    // Stored still encoded; promoCode and getWrId decode on read.
                    referrer = referrerDetails.installReferrer
                    clickTimestamp = referrerDetails.referrerClickTimestampSeconds
                    installBeginTimestamp = referrerDetails.installBeginTimestampSeconds
                    val referrerData = GoogleReferrerData(referrerDetails.installReferrer)
                    val promoCode = referrerData.getPromoCode()
                    if (promoCode != null) {
                        Log.d(TAG, "onInstallReferrerSetupFinished PromoCode: $promoCode")
                        SKApp.getInstance()!!.appPrefs!!.referralPromoCode = promoCode
                    }
                    // Connection is closed once the response has been handled, whatever the code.
                    client.endConnection()
                    // release remote service
                    isFetched = true
                }

                InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                    client.endConnection()
                    isUnavailable = true
                }

                else -> {
                    client.endConnection()
                }
            }
            // Every waiting listener gets the raw code, including codes other than OK and
            // SERVICE_UNAVAILABLE, which set no flag and allow a later retry only after restart.
            for (pendingListener in pendingListeners) {
                pendingListener.onReferrerResult(responseCode)
            }
            pendingListeners.clear()
        }

        override fun onInstallReferrerServiceDisconnected() {}
    }
}
