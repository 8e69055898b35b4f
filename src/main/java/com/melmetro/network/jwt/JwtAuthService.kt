/*
 * Retrofit endpoints for creating and refreshing tokens; both return the raw Response so callers
 * can check the status before reading the body.
 */
package com.melmetro.network.jwt

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface JwtAuthService {
    @POST("/melmetro/v1/user/create_auth_token")
    suspend fun createAuthToken(): Response<CreateOrRefreshAuthTokenResponseDto>

    @POST("/melmetro/v1/user/refresh_auth_token")
    suspend fun refreshAuthToken(
        @Body request: RefreshAuthTokenRequest
    ): Response<CreateOrRefreshAuthTokenResponseDto>
}
