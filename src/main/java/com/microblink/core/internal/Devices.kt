/*
 * Gives the install a device identifier kept in the default shared preferences, creating and
 * saving a new one when it is missing or blank.
 */
package com.microblink.core.internal

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep
import androidx.preference.PreferenceManager

import com.microblink.core.IdGenerator
import com.microblink.core.Timberland

@Keep
object Devices {
    private const val UNIQUE_ID_KEY = "com.microblink.device.id.SECURE_DEVICE_ID"

    @JvmStatic
    fun idfv(context: Context): String = runCatching {
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        mPrefs.getString(UNIQUE_ID_KEY, null)?.let { id ->
            if (id.isBlank()) {
                idfv(mPrefs)
            } else {
                id
            }
        } ?: idfv(mPrefs)
    }.getOrElse {
        // If the preferences cannot be read, a fresh unsaved id with a fixed prefix is returned,
        // so it differs on each call.
        Timberland.e(it)
        "unknown-android-idfv-${IdGenerator().id()}"
    }

    private fun idfv(preferences: SharedPreferences): String {
        val id = IdGenerator().id()
        // commit writes synchronously before the id is returned.
        preferences.edit().putString(UNIQUE_ID_KEY, id).commit()
        return id
    }
}
