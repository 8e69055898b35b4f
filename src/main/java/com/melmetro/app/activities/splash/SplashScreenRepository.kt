/*
 * Wraps the two splash network calls, guest-account creation and first-use configuration, as
 * NetworkResource objects whose fetchFromNetwork builds the actual request. Guest creation reads
 * location and device info inside fetchFromNetwork, so those values are taken when the request
 * runs, not when createGuest is called. The first-use call always sends the fixed config id held
 * in the companion object. SplashViewModel turns each returned resource into a flow with asFlow
 * and collects the result.
 */
package com.melmetro.app.activities.splash

import com.melmetro.network.DeviceInfo2
import com.melmetro.network.NetworkResource
import com.melmetro.network.api.MelmetroLegacyServiceV2
import com.melmetro.network.dto.splashscreen.CreateGuestDto
import com.melmetro.network.dto.splashscreen.FirstUseDto
import javax.inject.Inject
import retrofit2.Response
import location.LocationInfo2

/**
 * Location is read through locationInfo on each guest request; device id, model, advertising id
 * and country code come from deviceInfo.
 */
class SplashScreenRepository @Inject constructor(
    private val melmetroLegacyApi: MelmetroLegacyServiceV2,
    private val deviceInfo: DeviceInfo2,
    val locationInfo: LocationInfo2
) {

    val tag: String = "SplashScreenRepository"

    suspend fun createGuest(): NetworkResource<CreateGuestDto> = object : NetworkResource<CreateGuestDto>() {
        override suspend fun fetchFromNetwork(): Response<CreateGuestDto> {
            // The location state is asked for afresh on every fetch rather than cached in the
            // repository.
            val locationSource = locationInfo.getLocationState()
            // Location can be null, and then latitude, longitude and accuracy are all sent as
            // null.
            val location = locationSource.getLocation()
            // Key, MAC address, Android id, compliance and fraud flags are not known here and go as null.
            return melmetroLegacyApi.userCreateGuest(
                deviceId = deviceInfo.deviceId,
                deviceModel = deviceInfo.model,
                lat = location?.latitude,
                lng = location?.longitude,
                accuracy = location?.accuracy?.toDouble(),
                kcid = null,
                add = deviceInfo.advertisingId,
                macAddress = null,
                androidId = null,
                comp = null,
                fStatus = null,
                simCountry = deviceInfo.countryCode,
                userSelectedCountry = null
            )
        }
    }

    /**
     * Each call returns a new resource; the request itself is made only in fetchFromNetwork.
     */
    suspend fun fetchFirstUseInfo(): NetworkResource<FirstUseDto> = object : NetworkResource<FirstUseDto>() {
        override suspend fun fetchFromNetwork(): Response<FirstUseDto> {
            return melmetroLegacyApi.firstUseConfig(firstUseConfigId)
        }
    }

    companion object {
        /**
         * Fixed id passed to firstUseConfig on every fetchFirstUseInfo call.
         */
        private const val firstUseConfigId = "9"
    }
}
