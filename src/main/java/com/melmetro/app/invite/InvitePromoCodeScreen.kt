package com.melmetro.app.invite

import androidx.compose.runtime.Composable
import com.melmetro.app.activities.PastInvitesActivity
import com.melmetro.app.friends.PendingInvitesScreen
import com.melmetro.invitefriends.InviteFriends

/**
 * The invite tab: the user's promo code and invite link (the InviteFriends composable), with
 * copying, sharing and the list of tracked invites.
 */
class InvitePromoCodeScreen : HiltInjectedScreen() {

    override val content: @Composable () -> Unit = {
        InviteFriends(
            onCopyPromoCode = { promoCode -> promoCode?.let { copyText(it, "Promo code") } },
            onShareInvite = { inviteMessage, _, _ -> shareText(inviteMessage) },
            onShareFacebook = { inviteMessage, _, _ -> shareLink(inviteMessage) },
            onTrackedInvitesClick = {
                goToActivityWithScreen(PastInvitesActivity::class.java, PendingInvitesScreen::class.java, null)
            },
        )
    }
}
