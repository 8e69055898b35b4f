/*
 * Wraps the host's createButtonView as a context-to-view function that may return null.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.view.View

internal class ViewFactory(private val host: ButtonContainer) : (Context) -> View? {
    override fun invoke(context: Context): View? = host.createButtonView(context)
}
