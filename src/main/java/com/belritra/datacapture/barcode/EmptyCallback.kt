/*
 * Singleton no-op callback, the default completion action for showTitle.
 */
package com.belritra.datacapture.barcode

internal object EmptyCallback : () -> Unit {
    override fun invoke() = Unit
}
