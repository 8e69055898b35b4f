/*
 * Shared no-argument action that does nothing, for places that need an action without effect.
 */
package com.belritra.datacapture.barcode

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
