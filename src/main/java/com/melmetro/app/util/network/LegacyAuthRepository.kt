/*
 * Implements AuthTokenHandler with two destinations. The JWT access and refresh tokens from an
 * auth response are persisted in MelmetroDataStore, while a plain token string is handed to
 * RetrofitUtils as the server token.
 */
package com.melmetro.app.util.network

import com.melmetro.app.util.RetrofitUtils
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.setJwtAccessToken
import com.melmetro.datastore.stores.setJwtRefreshToken
import com.melmetro.network.jwt.AuthTokenHandler
import com.melmetro.network.jwt.CommonAuthTokenResponseDto
import javax.inject.Inject

// Stores the JWT tokens from auth responses and hands the legacy server token to Retrofit.
class LegacyAuthRepository @Inject constructor(
    val dataStore: MelmetroDataStore
) : AuthTokenHandler {

    override suspend fun saveAuthResponse(response: CommonAuthTokenResponseDto) {
        dataStore.setJwtAccessToken(response.tokens.accessToken)
        dataStore.setJwtRefreshToken(response.tokens.refreshToken)
    }

    /**
     * This path does not suspend and never touches the data store, so the two kinds of token are
     * kept apart.
     */
    override fun saveToken(token: String) {
        RetrofitUtils.setServerToken(token)
    }
}
