/*
 * Holds the settings for one web-linking session with a retailer as an immutable data class; only
 * the retailer is required, and every other field falls back to a default.
 */
package com.microblink.linking.internal

import android.util.DisplayMetrics
import androidx.annotation.Keep
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.retailer.RetailerType
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Defaults are computed for each new instance: uuid is a fresh random UUID, debug copies the SDK
 * flag at construction time, and countryCode is taken from the given retailer.
 */
@Keep
@ExperimentalCoroutinesApi
internal data class WebLinkingConfig(
    val retailer: RetailerType,
    val bundle: String? = "2.4.12",
    val uuid: String = UUID.randomUUID().toString(),
    val development: Boolean = false,
    val debug: Boolean = BlinkReceiptLinkingSdk.debug,
    val countryCode: String = retailer.countryCode,
    val agent: String? = null,
    val latestOrdersOnly: Boolean = true,
    val webNavigationEnabled: Boolean? = null,
    val nativeCacheEnabled: Boolean? = null,
    val sdk: String? = null,
    val timeout: Boolean? = null,
    val display: DisplayMetrics? = null,
    val forceBrowserSize: Boolean? = false,
)
