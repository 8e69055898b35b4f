/*
 * Immutable screen state whose defaults mean no promo code or link yet, with loading still true.
 */
package com.melmetro.invitefriends

import androidx.compose.runtime.Stable

@Stable
public data class InviteFriendsScreenState(
    val promoCode: String? = null,
    val promoCodeLink: String? = null,
    val promoCodeLoading: Boolean = true
)
