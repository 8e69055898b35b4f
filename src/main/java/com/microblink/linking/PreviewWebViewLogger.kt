/*
 * Debug-logs a view's hash code, or placeholder text when the view is null.
 */
package com.microblink.linking

import android.view.View
import com.microblink.core.Timberland

internal object PreviewWebViewLogger : (View?) -> Unit {
    override fun invoke(v: View?) {
        Timberland.d("verify preview web view ${v?.hashCode() ?: "(only available in developer preview)"}")
    }
}
