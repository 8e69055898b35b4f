/*
 * WebView helpers: read the installed WebView version and detach a view from its parent.
 */
package com.microblink.linking.order

import android.view.ViewGroup
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import com.microblink.core.Timberland

/**
 * Null when no package is found or the lookup throws; errors are logged, not rethrown.
 */
internal fun WebView.getVersionName() = try {
    WebViewCompat.getCurrentWebViewPackage(this.context)?.versionName?.also {
        Timberland.d("version name $it")
    }
} catch (t: Throwable) {
    Timberland.e(t)
    null
}

internal fun WebView.detachFromParent() {
    this.parent?.let {
        if (it is ViewGroup) {
            Timberland.d("removing web view from parent")
            it.removeView(this)
        }
    }

}
