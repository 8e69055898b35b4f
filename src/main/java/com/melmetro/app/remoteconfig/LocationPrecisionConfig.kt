package com.melmetro.app.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class LocationPrecisionConfig {
    /**
     * Uses the same key and default of 5 as MelmetroRemoteConfig, but looks the value up on every
     * call.
     */
    fun getLocationFractionDigits(): Int {
        val value = FirebaseRemoteConfig.getInstance().all[RemoteConfigKeys.getLocationFractionDigitsKey()]
        return value?.asLong()?.toInt() ?: 5
    }
}
