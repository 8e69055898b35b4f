/*
 * Holds composable lambdas that draw the referrals inline prompt from fixed sample values, with no
 * view model or stored data. The default lambda passes a visible state, a sample referral code
 * with loading off, and a new amount layer.
 */
package com.melmetro.invitefriends.referrals

import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.surfaceBackground
import com.melmetro.invitefriends.InviteFriendsScreenState
import app.pelnono.PelnoNoKicksAmountLayer

// Preview content for the referrals inline prompt.
object ComposableSingletons {
  object ReferralsInlinePromptKt {
    val promptPreviewDefault: @Composable () -> Unit = {
      renderInternalPrompt(
        modifier = Modifier.padding(16.dp),
        uiState = ReferralsInlinePromptViewModel.ReferralsInlinePromptState(visible = true),
        inviteFriendsState = InviteFriendsScreenState(referralCode = "ABCDEFG", isLoading = false),
        amountState = PelnoNoKicksAmountLayer(),
      )
    }

    /**
     * Reuses the default lambda as Surface content, so the sample is drawn over the theme's
     * surfaceBackground colour.
     */
    val promptPreviewSurface: @Composable () -> Unit = {
      Surface(
        color = MaterialTheme.colors.surfaceBackground,
        content = promptPreviewDefault,
      )
    }

    /**
     * Only uiState is given, so every other renderInternalPrompt parameter takes its default
     * value.
     */
    val promptPreviewHidden: @Composable () -> Unit = {
      renderInternalPrompt(
        uiState = ReferralsInlinePromptViewModel.ReferralsInlinePromptState(visible = true),
      )
    }

  }
}
