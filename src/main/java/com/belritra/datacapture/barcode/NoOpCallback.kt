/*
 * Shared no-argument callback that does nothing, for places that need a callback without effect.
 */
package com.belritra.datacapture.barcode

internal object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
