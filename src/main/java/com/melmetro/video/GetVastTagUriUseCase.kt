/*
 * Builds the VAST ad tag URI for the video player as a flow that re-emits whenever any of its
 * inputs change. The `flow` method gathers seven source flows: location, host override, site id,
 * default site id from remote config, profile attributes, advertising token and a full-URL
 * override. It merges them with `combine7` into one Uri per combination. A non-empty stored URL
 * override is used as is; otherwise a wrapper URL is assembled from host, site id, player and
 * device sizes, location, advertising id, age and gender.
 */
package com.melmetro.video

import android.net.Uri
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.common.coroutines.combine7
import com.melmetro.common.location.LocationRepository
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.apolloEnv
import com.melmetro.datastore.stores.siteID
import com.melmetro.datastore.stores.vastUrlOverride
import com.melmetro.network.DeviceInfo2
import com.melmetro.network.Resource2 as Resource
import com.melmetro.network.TokenSource
import com.melmetro.network.api.MelmetroServiceV2
import config.RemoteConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.distinctUntilChanged
import app.profile.ProfileAttributes
import javax.inject.Inject

class GetVastTagUriUseCase @Inject constructor(
    val api: MelmetroServiceV2,
    val dataStore: MelmetroDataStore,
    val locationRepository: LocationRepository,
    val videoRepository: VideoRemoteSource,
    val remoteConfig: RemoteConfig,
    val advertisingInfo: TokenSource,
    val deviceInfo: DeviceInfo2,
    @MainDispatcher val dispatcher: CoroutineDispatcher,
) {

    /**
     * A player width or height of 0 is treated as unknown and replaced by a derived value when the
     * URL is built.
     */
    suspend fun flow(playerWidth: Int, playerHeight: Int): Flow<Uri> {
        val lastLocationFlow = locationRepository.lastLocationFlow()
        val apolloEnvFlow = dataStore.apolloEnv
        val siteIdFlow = dataStore.siteID
        val remoteConfigFlow = remoteConfig.getVideoAdSiteId()
        // Only Success emissions get through, which is what lets the combine lambda cast
        // profileAttributes to Resource.Success; loading or error emissions never trigger a
        // rebuild.
        val profileAttributesFlow = videoRepository.getProfileAttributes().filter { it is Resource.Success }
        val advertisingTokeFlow = advertisingInfo.fetchToken()
        val vastTagUriFlow = dataStore.vastUrlOverride

        return combine7(
            lastLocationFlow,
            apolloEnvFlow,
            siteIdFlow,
            remoteConfigFlow,
            profileAttributesFlow,
            advertisingTokeFlow,
            vastTagUriFlow
        ) { location, ApolloEnvOverride, siteId, defaultSiteId, profileAttributes, advertisingId, vastTagUri ->
            profileAttributes as Resource.Success<ProfileAttributes>
            // A non-empty override wins outright, and none of the other combined values enter the
            // resulting Uri.
            if (vastTagUri.isNullOrEmpty()) {
                // If apollo env override is available, then that is used. Otherwise default to api.adserver.example
                val host = if (ApolloEnvOverride.isNullOrEmpty()) "api.adserver.example" else ApolloEnvOverride
                // site-id
                val siteIdUsed = if (siteId.isNullOrEmpty()) defaultSiteId else siteId
                // player size
                val deviceWidth = deviceInfo.apiLevel
                val deviceHeight = deviceInfo.networkType
                // If playerWidth is 0, deviceWidth is used as the video width.
                val videoWidth = if (playerWidth == 0) deviceWidth else playerWidth
                // Height comes from width divided by the player's aspect ratio; for example, a
                // ratio of 1.6 turns a width of 800 into 500, with the fraction dropped by toInt.
                val videoHeight = if (playerHeight == 0) (videoWidth / VideoPlayerViewModel.aspectRatio).toInt() else playerHeight
                // Uri.Builder encodes each query value; a null location makes lat and lon the
                // literal text "null", because toString is called on a nullable Double.
                val vastTagBuilder = Uri.Builder()
                    .scheme("https")
                    .authority(host)
                    .appendPath("vast")
                    .appendPath("wrapper")
                    .appendPath(siteIdUsed)
                    .appendQueryParameter(skipPacingKey, "1")
                    .appendQueryParameter(viewDelayKey, "1")
                    .appendQueryParameter(latKey, location?.latitude.toString())
                    .appendQueryParameter(lonKey, location?.longitude.toString())
                    .appendQueryParameter(bundleKey, "com.melmetro.melmetro")
                    .appendQueryParameter(playerWidthKey, videoWidth.toString())
                    .appendQueryParameter(playerHeightKey, videoHeight.toString())
                    .appendQueryParameter(deviceWidthKey, deviceWidth.toString())
                    .appendQueryParameter(deviceHeightKey, deviceHeight.toString())
                    .appendQueryParameter(advertisingIdKey, advertisingId)
                    .appendQueryParameter(ageKey, profileAttributes.data.getAgeText())
                    .appendQueryParameter(genderKey, profileAttributes.data.gender.toString())

                vastTagBuilder.build()
            } else {
                // The override string is parsed without any validation, so whatever is stored is
                // what the player receives.
                Uri.parse(vastTagUri)
            }
        }.flowOn(dispatcher).distinctUntilChanged()
    }

    val TAG = "GetVastTagUriUseCase"
    /**
     * The query parameter names below are each appended once per built URI.
     */
    private val advertisingIdKey = "advertising_id"
    private val playerWidthKey = "player_width"
    private val playerHeightKey = "player_height"
    private val deviceWidthKey = "device_width"
    private val deviceHeightKey = "device_height"
    private val genderKey = "gender"
    private val bundleKey = "bundle"
    private val ageKey = "age"
    private val skipPacingKey = "skip_pacing"
    private val viewDelayKey = "view_delay"
    private val latKey = "lat"
    private val lonKey = "lon"
}
