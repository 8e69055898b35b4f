/*
 * Obtains JWT tokens from the auth service and saves them in the data store. Creating and
 * refreshing both pass their Retrofit response to handleAuthTokenResponse, which stores both
 * tokens on success and clears them on failure. Refresh uses a given token, else the stored one,
 * else creates new tokens.
 */
package com.melmetro.network.jwt

import android.util.Log
import com.newrelic.agent.android.NewRelic
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.clearJwtTokens
import com.melmetro.datastore.stores.clearJwtTokensSync
import com.melmetro.datastore.stores.jwtRefreshTokenFlow
import com.melmetro.datastore.stores.setJwtAccessToken
import com.melmetro.datastore.stores.setJwtRefreshToken
import kotlinx.coroutines.flow.first
import retrofit2.Response
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class JwtAuthRepository @Inject constructor(
    private val dataStore: MelmetroDataStore,
    val service: JwtAuthService
) {
    val logTag = "JwtPocRepository"

    suspend fun clearAuthTokens() {
        dataStore.clearJwtTokens()
    }

    suspend fun createAuthTokens() {
        val response = service.createAuthToken()
        handleAuthTokenResponse(response)
    }

    suspend fun handleAuthTokenResponse(response: Response<CreateOrRefreshAuthTokenResponseDto>) {
        // Any non-2xx status records a handled exception and clears the tokens without reading the
        // body.
        if (!response.isSuccessful) {
            Log.e(logTag, "handleAuthTokenResponse: error[${response.errorBody()}]")
            NewRelic.recordHandledException(Throwable("Clear JWT Tokens"))
            dataStore.clearJwtTokensSync()
            return
        }

        // A successful reply with a null body stores nothing and leaves earlier tokens as they
        // were.
        response.body()?.let { body ->
            dataStore.setJwtAccessToken(body.data.tokens.accessToken)
            dataStore.setJwtRefreshToken(body.data.tokens.refreshToken)
        }
    }

    suspend fun refreshAuthTokens(refreshToken: String? = null) {
        // An explicit argument takes precedence over the stored refresh token.
        val token = refreshToken ?: dataStore.jwtRefreshTokenFlow().first()
        if (token == null) {
            createAuthTokens()
            return
        }

        val response = service.refreshAuthToken(RefreshAuthTokenRequest(token))
        handleAuthTokenResponse(response)
    }
}
