/*
 * A callback that logs a preview view, and logs a development-mode notice instead when the view is
 * null.
 */
package com.microblink.linking.order

import android.view.View
import com.microblink.core.Timberland

internal object PreviewLogger : (View?) -> Unit {
    fun logPreview(view: View?) =
        Timberland.d("web linking client preview ${view ?: "( preview only available in development mode)"}")

    override fun invoke(view: View?) {
        logPreview(view = view)
    }
}
