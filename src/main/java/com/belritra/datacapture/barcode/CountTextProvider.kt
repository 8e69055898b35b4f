/*
 * Asks the host queue to create a hint view for the text, which may yield null.
 */
package com.belritra.datacapture.barcode

import android.widget.TextView

internal class CountTextProvider(
    private val host: OverlayContainer,
    private val text: String
) : () -> TextView? {

    override fun invoke(): TextView? = host.queue.createView(TextViewFactory(host, text))
}
