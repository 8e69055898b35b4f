/*
 * Reads feature settings from the shared FirebaseRemoteConfig instance and exposes them through
 * the RemoteConfig interface, either as plain values or as single-value Flows. Construction starts
 * a fetch-and-activate, but every getter reads firebase.all at the moment it runs, so calls made
 * before activation finishes see whatever values were active then. The Flows are cold, so each
 * lookup happens on collection, and three of them move that work onto the injected IO dispatcher.
 */
package com.melmetro.app.remoteconfig

import android.util.Log
import bonuslayer.buildPelnoNoKicksAmountLayer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.melmetro.app.application.AppConfig
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.common.coroutines.IoDispatcher
import config.RemoteConfig
import app.pelnono.PelnoNoKicksAmountLayer
import javax.inject.Inject
import app.model.kickrate.KickRateStatus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class MelmetroRemoteConfig @Inject constructor(
    @IoDispatcher private val backgroundDispatcher: CoroutineDispatcher
) : RemoteConfig {
    private val tag = "MelmetroRemoteConfig"
    private val firebase: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    private val allValues: Map<String, FirebaseRemoteConfigValue>
        /**
         * The JVM name keeps this getter from clashing with the explicit getAllValues() below,
         * which would otherwise compile to the same signature.
         */
        @JvmName("currentAllValues") get() = firebase.all

    init {
        // The listener only logs on success; a failed fetch leaves the previously active values in
        // place, and nothing is retried here.
        firebase.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d(tag, "Firebase Remote Config loaded items[${allValues.size}]")
            }
        }
    }

    override suspend fun getPelnoNoKicksAmountLayer(): Flow<PelnoNoKicksAmountLayer> =
        flow { emit(buildPelnoNoKicksAmountLayer(AppConfig.getInstance())) }.flowOn(backgroundDispatcher)

    override fun isQuantityLabelPlacedAtEdge(): Boolean {
        val value = allValues[RemoteConfigKeys.getQuantityAwardingLabelKey()]
        // Only the exact strings "top" and "bottom" count; a missing key or any other value gives
        // false, which matches the Loading branch of getQuantityLabelLocation.
        return value?.asString() == "top" || value?.asString() == "bottom"
    }

    override fun getQuantityLabelLocation(): KickRateStatus {
        return when (allValues[RemoteConfigKeys.getQuantityAwardingLabelKey()]?.asString()) {
            "top" -> KickRateStatus.Completed
            "bottom" -> KickRateStatus.Idle
            else -> KickRateStatus.Loading
        }
    }

    /**
     * Without flowOn the lookup runs on the collector's dispatcher; a missing key emits 5, the
     * same default LocationPrecisionConfig uses.
     */
    override suspend fun getLocationMaxDecimalPrecision(): Flow<Int> = flow {
        val value = getAllValues()[RemoteConfigKeys.getLocationFractionDigitsKey()]
        emit(value?.asLong()?.toInt() ?: 5)
    }

    override fun isOfferDetailsRefactorEnabled(): Boolean {
        return allValues[RemoteConfigKeys.getOfferDetailsRefactorEnabledKey()]?.asBoolean() ?: false
    }

    override fun isReceiptsV2Enabled(): Boolean {
        return allValues[RemoteConfigKeys.getEnableReceiptsV2Key()]?.asBoolean() ?: false
    }

    override suspend fun getInlineVideoOffset(): Flow<Int> {
        return flow { emit(AppConfig.getCurrent().vasInitialOffset) }.flowOn(backgroundDispatcher)
    }

    override fun isVideoAdAutoplayEnabled(): Boolean {
        // Unlike the other flags, autoplay defaults to on when the key is absent.
        return allValues[RemoteConfigKeys.getVideoAdAutoplayEnabledKey()]?.asBoolean() ?: true
    }

    /** Whether the video play button fades in behind a loading progress bar; off when the key is missing. */
    val isEnableProgressBar: Boolean
        get() = allValues["enable_progress_bar"]?.asBoolean() ?: false

    override suspend fun getInviteNearbyTabInitialOffset(): Flow<Int> = flow {
        emit(FeatureFlagHelper.getInviteNearbyTabInitialOffset())
    }.flowOn(backgroundDispatcher)

    override suspend fun getVideoAdSiteId(): Flow<String> = flow {
        // This lookup also runs in the caller's context, and an absent key emits an empty string
        // rather than failing.
        val string = getAllValues()[RemoteConfigKeys.getDtpvSiteIdKey()]?.asString() ?: ""
        emit(string)
    }

    fun getBackgroundDispatcher(): CoroutineDispatcher {
        return this.backgroundDispatcher
    }

    fun getAllValues(): Map<String, FirebaseRemoteConfigValue> {
        return this.allValues
    }

    fun getFirebase(): FirebaseRemoteConfig {
        return this.firebase
    }

    fun getTag(): String {
        return this.tag
    }
}
