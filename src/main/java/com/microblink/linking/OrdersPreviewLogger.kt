/*
 * Logs the orders preview web view by hash code, or a fixed note when the view is null.
 */
package com.microblink.linking

import android.view.View
import com.microblink.core.Timberland

internal object OrdersPreviewLogger {

    fun logPreview(webView: View?) {
        Timberland.d(
            "orders preview web view ${
                webView?.hashCode()?.toString() ?: "(only available in developer preview)"
            }"
        )
    }
}
