/*
 * Function object that builds a view for a context by delegating to the owner's createMessageView.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.view.View

internal class ContextViewLambda(
    private val owner: OverlayContainer,
) : (Context) -> View {
    override fun invoke(it: Context): View {
        return owner.createMessageView(it)
    }
}
