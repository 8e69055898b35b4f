/*
 * Declares session data: a mutable timestamp, a session id, secret bytes and an API key.
 */
package com.melmetro.network

interface SessionCredentials {
    var timestamp: Long
    fun getSessionId(): String
    fun getSecret(): ByteArray
    fun getApiKey(): String
}
