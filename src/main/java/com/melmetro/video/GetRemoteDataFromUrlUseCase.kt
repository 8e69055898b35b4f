/*
 * Builds a stream of video ad request data from three sources: profile attributes, an advertising
 * token and an optional stored override URL. Nothing is emitted until each source has emitted
 * once, and any later value from one of them rebuilds the result. Without an override, query
 * parameters for size, advertising id, age and gender are added to the given video URL. Equal
 * consecutive results are dropped.
 */
package com.melmetro.video

import android.net.Uri
import android.util.Log
import config.RemoteConfig
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.vastUrlOverride
import com.melmetro.network.DeviceInfo2
import com.melmetro.network.Resource2 as Resource
import com.melmetro.network.TokenSource
import com.melmetro.network.api.MelmetroServiceV2
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn

class GetRemoteDataFromUrlUseCase @Inject constructor(
    val api: MelmetroServiceV2,
    val dataStore: MelmetroDataStore,
    val videoRepository: VideoRemoteSource,
    val remoteConfig: RemoteConfig,
    val advertisingInfo: TokenSource,
    val deviceInfo: DeviceInfo2,
    @MainDispatcher val dispatcher: CoroutineDispatcher,
) {
    val logTag = "GetVastTagUriFromUrlUseCase"

    /**
     * Query parameter keys that flow appends to the video URL.
     */
    private val advertisingIdParam = "advertising_id"
    private val playerWidthParam = "player_width"
    private val playerHeightParam = "player_height"
    private val deviceWidthParam = "device_width"
    private val deviceHeightParam = "device_height"
    private val genderParam = "gender"
    private val bundleParam = "bundle"
    private val ageParam = "age"
    private val skipPacingParam = "skip_pacing"
    private val viewDelayParam = "view_delay"
    private val latParam = "lat"
    private val lonParam = "lon"

    /**
     * Non-success profile results are filtered out before combining, so a loading or error state
     * holds back emission instead of failing.
     */
    suspend fun flow(playerWidth: Int, playerHeight: Int, videoUrl: String): Flow<VideoRemoteData> {
        val profileIdAge = videoRepository.getProfileAttributes().filter { it is Resource.Success }
        val advertisingFlow = advertisingInfo.fetchToken()

        val vastUrlOverrideFlow = dataStore.vastUrlOverride

        // Each emission uses the latest value of every source; the cast to Success holds because
        // the profile flow was filtered above.
        return combine(
            flow = profileIdAge,
            flow2 = advertisingFlow,
            flow3 = vastUrlOverrideFlow,
        ) { profileAttributes, advertisingId, vastUrlOverride ->
            val successProfileAttr = (profileAttributes as Resource.Success).data

            // A null or empty override selects the built URL; any other value replaces it
            // entirely.
            if (vastUrlOverride.isNullOrEmpty()) {
                val videoWidth = deviceInfo.apiLevel
                val videoHeight = deviceInfo.networkType

                // Missing player dimensions fall back to the device width and the default aspect ratio
                val playerDims = when {

                    // With both dimensions zero, width comes from videoWidth and height is that
                    // width divided by the aspect ratio, truncated toward zero; if the ratio were
                    // 2.0, a width of 1000 would give 500.
                    playerWidth == 0 && playerHeight == 0 -> videoWidth to (videoWidth / VideoPlayerViewModel.aspectRatio).toInt()

                    // With only the width missing, videoWidth is used with the given height, and
                    // no ratio is applied.
                    playerWidth == 0 -> videoWidth to playerHeight

                    playerHeight == 0 -> playerWidth to (playerWidth / VideoPlayerViewModel.aspectRatio).toInt()

                    else -> playerWidth to playerHeight
                }

                // appendQueryParameter encodes each value and adds it after any query already
                // present in videoUrl.
                val uri = Uri.parse(videoUrl)
                    .buildUpon()
                    .appendQueryParameter(bundleParam, "com.melmetro.melmetro")
                    .appendQueryParameter(playerWidthParam, playerDims.first.toString())
                    .appendQueryParameter(playerHeightParam, playerDims.second.toString())
                    .appendQueryParameter(deviceWidthParam, videoWidth.toString())
                    .appendQueryParameter(deviceHeightParam, videoHeight.toString())
                    .appendQueryParameter(advertisingIdParam, advertisingId)
                    .appendQueryParameter(ageParam, successProfileAttr.getAgeText())
                    .appendQueryParameter(genderParam, successProfileAttr.gender.toString())
                    .build()

                Log.d(logTag, "VastTagUri: $uri")

                VideoRemoteData(
                    uri = uri,
                    age = successProfileAttr.age ?: 0,
                )
            } else {
                Log.d(logTag, "VastTagUri[OVERRIDE]: $vastUrlOverride")

                // Here a missing age gives -1, while the built branch above gives 0.
                VideoRemoteData(
                    uri = Uri.parse(vastUrlOverride),
                    age = successProfileAttr.age ?: -1,
                )
            }
        }
            .flowOn(dispatcher)
            .distinctUntilChanged()
    }
}
