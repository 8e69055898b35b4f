/*
 * Supplies session credentials for network calls: a build-config API key, a session id of the form
 * label/version, and a secret rebuilt from its encoded bytes on every call.
 */
package com.melmetro.app.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import com.melmetro.network.SessionCredentials

internal class AppInfo(val context: Context) : SessionCredentials {

    /**
     * Label and version are looked up once, on first use, and a failed lookup gives Unknown.
     */
    private val appName by lazy {
        try {
            context.applicationInfo.loadLabel(context.packageManager).toString()
        } catch (ignore: Exception) {
            "Unknown"
        }
    }

    private val appVersion by lazy {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "Unknown"
        }
    }

    override var timestamp = 0L

    // Decodes the stored secret with a linear congruential key stream
    override fun getSecret(): ByteArray {
        val encoded = Base64.decode("gY3nR4CD93pphVocrEBdrjCuxNFYWVP04wri4WibOl8MX/ef0d5kKjtoHE3Ah4vsNoYe1/fw8mVMyrq7cGHxTA==", 0)
        val decoded = ByteArray(encoded.size)
        var seed = 440812905L
        for (i in encoded.indices) {
            // The state advances twice per byte, and only the first value of each pair feeds that
            // byte.
            val next = (seed * 1103515245L + 12345L) % 4294967296L
            // toByte keeps only the low eight bits, so negative sums from signed bytes still wrap
            // to the intended value.
            decoded[i] = ((encoded[i] + next % 256) % 256).toByte()
            seed = (next * 1103515245L + 12345L) % 4294967296L
        }
        return decoded
    }

    override fun getApiKey(): String = apiconfig.BuildConfig.NEW_WIRE_API_KEY

    override fun getSessionId(): String = "$appName/$appVersion"
}
