/*
 * Abstracts opening named shared preferences for a context, either encrypted or plain.
 */
package com.microblink.core.internal

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep

@Keep
internal interface SecureStorage {
    fun storage(context: Context, name: String, encrypted: Boolean): SharedPreferences
}
