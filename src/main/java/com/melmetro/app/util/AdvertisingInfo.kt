/*
 * Exposes the device advertising id as a token source, asking AdvertisingIdFetcher again on every
 * call rather than caching it.
 */
package com.melmetro.app.util

import android.content.Context
import com.melmetro.app.application.AdvertisingIdFetcher
import com.melmetro.network.TokenSource
import kotlinx.coroutines.flow.flow

/**
 * Implementation of TokenSource for getting Advertising Id (advid)
 */
internal class AdvertisingInfo(val context: Context) : TokenSource {
    private val advertisingIdSource = AdvertisingIdFetcher(context)

    /**
     * A missing id becomes an empty string.
     */
    override fun getTokenType(): String = advertisingIdSource.getAdvertisingId() ?: ""
    /**
     * The flow emits one value and then completes.
     */
    override suspend fun fetchToken() = flow { emit(getTokenType()) }
}
