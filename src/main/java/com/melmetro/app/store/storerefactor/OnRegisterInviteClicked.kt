/*
 * Logs an element event first, then calls goToScreen for InvitePromoCodeScreen with null and the
 * string "register".
 */
package com.melmetro.app.store.storerefactor

import com.melmetro.app.invite.InvitePromoCodeScreen
import app.screen.registry.logElement

internal class OnRegisterInviteClicked(
    private val screen: NearbyStoresScreen
) : () -> Unit {
    override fun invoke() {
        screen.logElement(120, 35)
        screen.goToScreen(InvitePromoCodeScreen::class.java, null, "register")
    }
}
