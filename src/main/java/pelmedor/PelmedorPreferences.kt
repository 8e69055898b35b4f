/*
 * Wraps one private SharedPreferences file holding the connected email, the provider, a last-scan
 * timestamp and a failed-scan payload. Each value has a setter and a clear method. Getters return
 * null when the key is absent. Every write goes through apply, so a getter called right afterwards
 * already sees the change in memory, while the disk write finishes in the background.
 */
package pelmedor

import android.content.Context
import android.content.SharedPreferences

class PelmedorPreferences(context: Context) {

    private val prefsName = "com.melmetro.pelmedor.preferences"
    private val emailKey = "pelmedor.email"
    private val providerKey = "pelmedor.provider"
    private val lastScanTimeKey = "pelmedor.lastscanedtime"
    private val failedScanKey = "pelmedor.failedeReceiptScan"

    private var prefs: SharedPreferences

    init {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = context.getSharedPreferences(prefsName, 0)
    }

    fun getEmail(): String? = prefs.getString(emailKey, null)

    fun setEmail(email: String) {
        val editor = prefs.edit()
        editor.putString(emailKey, email)
        // Nothing is written until apply runs. Without it, the put would be thrown away with the
        // editor.
        editor.apply()
    }

    fun clearEmail() {
        val editor = prefs.edit()
        editor.remove(emailKey)
        editor.apply()
    }

    fun getProvider(): String? = prefs.getString(providerKey, null)

    fun setProvider(provider: String) {
        val editor = prefs.edit()
        editor.putString(providerKey, provider)
        editor.apply()
    }

    fun clearProvider() {
        val editor = prefs.edit()
        editor.remove(providerKey)
        editor.apply()
    }

    /**
     * The Long is stored exactly as passed. No unit conversion is done here.
     */
    fun setLastScanTime(lastScannedTimeInmSeconds: Long) {
        val editor = prefs.edit()
        editor.putLong(lastScanTimeKey, lastScannedTimeInmSeconds)
        editor.apply()
    }

    fun clearLastScanTime() {
        val editor = prefs.edit()
        editor.remove(lastScanTimeKey)
        editor.apply()
    }

    /**
     * The payload is an opaque string that the caller encodes and decodes itself. A later call
     * overwrites it.
     */
    fun setFailedScanData(data: String) {
        val editor = prefs.edit()
        editor.putString(failedScanKey, data)
        editor.apply()
    }

    fun getFailedScanData(): String? = prefs.getString(failedScanKey, null)

    fun clearFailedScan() {
        val editor = prefs.edit()
        editor.remove(failedScanKey)
        editor.apply()
    }
}
