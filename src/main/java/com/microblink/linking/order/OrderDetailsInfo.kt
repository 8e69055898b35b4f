/*
 * Pairs parsed order details with an optional WebView, which may be null.
 */
package com.microblink.linking.order

import android.webkit.WebView

data class OrderDetailsInfo(val details: OrderDetails, val view: WebView?)
