/*
 * Retrofit declarations for two suspend calls: userCreateGuest sends a fixed Auth header with
 * thirteen query parameters, and firstUseConfig sends one. Both return the raw Response, so an
 * HTTP error status reaches the caller rather than being thrown.
 */
package com.melmetro.network.api

import com.melmetro.network.dto.splashscreen.CreateGuestDto
import com.melmetro.network.dto.splashscreen.FirstUseDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * All query arguments are nullable, and Retrofit omits a parameter from the URL when its value is
 * null.
 */
interface MelmetroLegacyServiceV2 {
    // v1

    @Headers("Auth: 2")
    @GET("/melmetro/v1/user/create_guest")
    suspend fun userCreateGuest(
            @Query("device_id") deviceId: String?,
            @Query("device_model") deviceModel: String?,
            @Query("lat") lat: Double?,
            @Query("lng") lng: Double?,
            @Query("accuracy") accuracy: Double?,
            @Query("kcid") kcid: String?,
            @Query("add") add: String?,
            @Query("mac_address") macAddress: String?,
            @Query("android_id") androidId: String?,
            @Query("comp") comp: Boolean?,
            @Query("f_status") fStatus: Int?,
            @Query("sim_country") simCountry: String?,
            @Query("user_selected_country") userSelectedCountry: Int?
    ): Response<CreateGuestDto>

    // V5
    @GET("/melmetro/v5/first_use/config")
    suspend fun firstUseConfig(
            @Query("templated_screens_version") templatedScreensVersion: String?
    ): Response<FirstUseDto>
}
