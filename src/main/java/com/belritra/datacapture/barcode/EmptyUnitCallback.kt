/*
 * A shared no-op callback for actions that require a completion handler.
 */
package com.belritra.datacapture.barcode

internal object EmptyUnitCallback : () -> Unit {
    override fun invoke() {
    }
}
