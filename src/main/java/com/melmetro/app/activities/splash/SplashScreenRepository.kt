package com.melmetro.app.activities.splash

import com.melmetro.network.DeviceInfo2
import com.melmetro.network.NetworkResource
import com.melmetro.network.api.MelmetroLegacyServiceV2
import com.melmetro.network.dto.splashscreen.CreateGuestDto
import com.melmetro.network.dto.splashscreen.FirstUseDto
import javax.inject.Inject
import retrofit2.Response
import location.LocationInfo2

class SplashScreenRepository @Inject constructor(
    private val melmetroLegacyApi: MelmetroLegacyServiceV2,
    private val deviceInfo: DeviceInfo2,
    val locationInfo: LocationInfo2
) {

    val tag: String = "SplashScreenRepository"

    /**
     * Location, device details and country are read inside fetchFromNetwork, so they are taken
     * when the request runs rather than when this object is built.
     */
    suspend fun createGuest(): NetworkResource<CreateGuestDto> = object : NetworkResource<CreateGuestDto>() {
        override suspend fun fetchFromNetwork(): Response<CreateGuestDto> {
            val locationSource = locationInfo.getLocationSource()
            // With no last known location, latitude, longitude and accuracy are all sent as null
            // instead of the call failing.
            val location = locationSource.getLastLocation()
            // Facebook id, FCM token, cell data and link are always null for guest creation here.
            return melmetroLegacyApi.userCreateGuest(
                facebookCustomerId = null,
                deviceModel = deviceInfo.getModel(),
                latitude = location?.latitude,
                longitude = location?.longitude,
                accuracy = location?.accuracy,
                advertisingId = deviceInfo.getAdvertisingId(),
                userAgent = deviceInfo.getUserAgent(),
                fcmToken = null,
                carrierName = deviceInfo.getCarrierName(),
                cellId = null,
                locationAreaCode = null,
                countryIso = deviceInfo.getCountryCode(),
                link = null
            )
        }
    }

    suspend fun fetchFirstUseInfo(): NetworkResource<FirstUseDto> = object : NetworkResource<FirstUseDto>() {
        override suspend fun fetchFromNetwork(): Response<FirstUseDto> {
            return melmetroLegacyApi.firstUseConfig(firstUseConfigId)
        }
    }

    companion object {
        /**
         * The fixed first-use configuration id sent on every first-use request.
         */
        private const val firstUseConfigId = "9"
    }
}
