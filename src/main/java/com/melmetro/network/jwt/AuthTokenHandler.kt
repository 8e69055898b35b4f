/*
 * Accepts a single token string, or suspends to store a whole auth response.
 */
package com.melmetro.network.jwt

interface AuthTokenHandler {

    fun saveToken(token: String)
    suspend fun saveAuthResponse(response: CommonAuthTokenResponseDto)
}
