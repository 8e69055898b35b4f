package com.melmetro.video

import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.getAutoPlayOnCellularSync
import com.melmetro.datastore.stores.getAutoPlayOnWifiSync
import connectivity.VideoPlaybackConfig
import config.RemoteConfig
import javax.inject.Inject

/**
 * Determines whether auto-play is enabled based on remote config and the user's
 * auto-play setting for the current network type.
 */
class AutoPlayGate @Inject constructor(
    val dataStore: MelmetroDataStore,
    val remoteConfig: RemoteConfig,
    private val networkConnectionInfo: VideoPlaybackConfig,
) {

    /**
     * Cellular is checked before Wi-Fi, so when both flags are true the cellular setting decides.
     * With neither network type the result is false and no stored setting is read.
     */
    private val autoPlayEnabledOnCurrentNetwork: Boolean
        get() = when {
            networkConnectionInfo.isOnCellular -> dataStore.getAutoPlayOnCellularSync()
            networkConnectionInfo.isOnWifi -> dataStore.getAutoPlayOnWifiSync()
            else -> false
        }

    /**
     * Checks if the user has enabled auto play settings AND video playback
     * is remote config enabled
     */
    fun isAutoPlayEnabled(): Boolean {
        // The network setting is read before the remote config check. The `&&` would otherwise
        // skip the synchronous store reads when remote config is off.
        val enabledOnCurrentNetwork = autoPlayEnabledOnCurrentNetwork
        return remoteConfig.isVideoAdAutoplayEnabled() && enabledOnCurrentNetwork
    }
}
