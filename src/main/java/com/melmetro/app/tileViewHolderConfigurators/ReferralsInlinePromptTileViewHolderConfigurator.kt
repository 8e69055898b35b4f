/*
 * Shows an inline referral prompt as a single feed tile and logs its impression and each user
 * action through the screen. The content logs the impression once, then renders the prompt in the
 * app theme. Invite opens the promo code screen, share passes the message to the screen's share
 * helper, and dismiss only logs.
 */
package com.melmetro.app.tileViewHolderConfigurators

import app.screen.registry.logElement
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melmetro.app.invite.InvitePromoCodeScreen
import com.melmetro.app.invite.shareText
import com.melmetro.app.screens.AppScreen
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.invitefriends.referrals.ReferralsInLinePrompt

internal class ReferralsInlinePromptTileViewHolderConfigurator(val appScreen: AppScreen) :
    ComposableSingleTileViewHolderConfigurator() {

    override val content: @Composable (() -> Unit) = {
        // Logged only once, tracked by the remembered state
        var impressionLogged by remember { mutableStateOf(value = false) }
        if (!impressionLogged) {
            // Logging runs during composition. The remembered flag stops repeats on recomposition,
            // but if the tile leaves composition and returns, the state is recreated and the
            // impression is logged again.
            appScreen.logElement(456, 3)
            impressionLogged = true
        }
        MelmetroTheme {
            ReferralsInLinePrompt(
                modifier = Modifier.padding(16.dp),
                onInvite = {
                    openInvitePromoCode()
                    appScreen.logElement(120, 35)
                },
                onShare = { message ->
                    appScreen.shareText(message)
                    appScreen.logElement(62, 35)
                },
                onDismissed = {
                    appScreen.logElement(190, 5)
                },
            )
        }
    }

    fun openInvitePromoCode() {
        appScreen.goToScreen(
            InvitePromoCodeScreen::class.java,
            null,
            "register",
        )
    }
}
