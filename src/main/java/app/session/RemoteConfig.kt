/*
 * Contract for reading a kick-rate config and four boolean status checks, plus five suspending
 * streams: kicks, session token, layer values, receiver kicks and activation counts.
 */
package app.session

import app.pelnono.PelnoNoKicksAmountLayer
import kotlinx.coroutines.flow.Flow
import app.model.kickrate.KickRateStatus

interface RemoteConfig {
    fun getConfig(): KickRateStatus
    fun isReady(): Boolean
    fun isActive(): Boolean
    fun isPaused(): Boolean
    fun isEnabled(): Boolean

    suspend fun observeKicks(): Flow<Int>
    suspend fun observeSessionToken(): Flow<String>
    suspend fun observePelnoNo(): Flow<PelnoNoKicksAmountLayer>
    suspend fun observeReceiverKicks(): Flow<Int>
    suspend fun observeActivationCount(): Flow<Int>
}
