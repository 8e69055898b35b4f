package config

import app.model.kickrate.KickRateStatus
import app.pelnono.PelnoNoKicksAmountLayer
import kotlinx.coroutines.flow.Flow

/**
 * Feature values that the server side can change without a release (Firebase Remote Config in the
 * app, see MelmetroRemoteConfig). Flags answer at once; values that may still be loading arrive as
 * flows.
 */
interface RemoteConfig {
    suspend fun getPelnoNoKicksAmountLayer(): Flow<PelnoNoKicksAmountLayer>

    fun isQuantityLabelPlacedAtEdge(): Boolean

    fun getQuantityLabelLocation(): KickRateStatus

    suspend fun getLocationMaxDecimalPrecision(): Flow<Int>

    fun isOfferDetailsRefactorEnabled(): Boolean

    fun isReceiptsV2Enabled(): Boolean

    suspend fun getInlineVideoOffset(): Flow<Int>

    fun isVideoAdAutoplayEnabled(): Boolean

    suspend fun getInviteNearbyTabInitialOffset(): Flow<Int>

    suspend fun getVideoAdSiteId(): Flow<String>
}
