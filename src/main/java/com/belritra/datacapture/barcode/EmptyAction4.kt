/*
 * Singleton no-op callback, the default completion action for showMessage.
 */
package com.belritra.datacapture.barcode

internal object EmptyAction4 : () -> Unit {
    override fun invoke() = Unit
}
