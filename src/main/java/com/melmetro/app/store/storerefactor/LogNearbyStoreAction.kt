/*
 * Function object whose every invocation passes two fixed numbers to logElement on the screen.
 */
package com.melmetro.app.store.storerefactor

import app.screen.registry.logElement

internal class LogNearbyStoreAction(
    private val screen: NearbyStoresScreen
) : () -> Unit {
    override fun invoke() {
        screen.logElement(190, 5)
    }
}
