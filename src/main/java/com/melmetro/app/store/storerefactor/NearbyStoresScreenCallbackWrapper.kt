/*
 * Function object that forwards each invocation unchanged to the wrapped callback.
 */
package com.melmetro.app.store.storerefactor

internal class NearbyStoresScreenCallbackWrapper(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
