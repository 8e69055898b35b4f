/*
 * Supplies a token as a suspending flow of strings, along with its type name.
 */
package com.melmetro.network

import kotlinx.coroutines.flow.Flow

interface TokenSource {
    suspend fun fetchToken(): Flow<String>
    fun getTokenType(): String
}
