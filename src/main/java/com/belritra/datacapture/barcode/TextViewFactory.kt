/*
 * Creates the host's hint view for a context and sets its text to the stored string.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.widget.TextView

internal class TextViewFactory(private val host: OverlayContainer, private val text: String) : (Context) -> TextView {
    override fun invoke(context: Context): TextView = host.createHintView(context).apply {
        this.text = this@TextViewFactory.text
    }
}
