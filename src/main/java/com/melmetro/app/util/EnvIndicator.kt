/*
 * Shows or hides a debug banner in the given layout. Release builds hide it; other builds show the
 * current app type with the host name and mark banned users.
 */
package com.melmetro.app.util

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import com.melmetro.app.R
import com.melmetro.app.application.SKApp

object EnvIndicator {
    @Keep
    @JvmStatic
    fun bind(skApp: SKApp, layout: LinearLayout) {
        if (AppType.currentType == AppTypeValue.RELEASE) {
            layout.visibility = View.GONE
            return
        }
        layout.visibility = View.VISIBLE
        // Null when there is no account and empty for an account that is not banned, so the ban
        // label ends up blank in both cases.
        val banIndicator = skApp.userAcct?.let { if (it.isUserBanned()) "BANNED" else "" }
        layout.findViewById<TextView>(R.id.env_indicator).text =
            "${AppType.currentType.name} -- ${RetrofitUtils.hostName}"
        layout.findViewById<TextView>(R.id.ban_indicator).text = banIndicator ?: ""
    }
}
