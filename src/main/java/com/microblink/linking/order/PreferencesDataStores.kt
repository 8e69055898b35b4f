/*
 * Gives any Context a shared preferences DataStore named orders and a best-effort reader of the
 * default display's metrics, which logs the outcome and returns null rather than throwing.
 */
package com.microblink.linking.order

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.microblink.core.Timberland

internal val Context.ordersDataStore: DataStore<Preferences> by preferencesDataStore(name = "orders")

internal val Context.displayMetrics: DisplayMetrics?
    get() = runCatching {
        DisplayMetrics().also {
            (applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
                it
            )
        }
    }.onFailure {
        Timberland.e(it)
    }.getOrNull()
        .also {
            if (it != null) {
                Timberland.d("display metrics $it")
            }
        }
