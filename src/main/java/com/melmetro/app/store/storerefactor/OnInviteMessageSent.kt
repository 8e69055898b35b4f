/*
 * Handles a sent invite message by sharing its text through the screen, then logging an element
 * event.
 */
package com.melmetro.app.store.storerefactor

import com.melmetro.app.invite.shareText
import app.screen.registry.logElement

internal class OnInviteMessageSent(
    private val screen: NearbyStoresScreen
) : (String) -> Unit {
    override fun invoke(message: String) {
        screen.shareText(message)
        screen.logElement(62, 35)
    }
}
