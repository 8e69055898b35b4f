/*
 * Holds fixed composable lambdas, grouped into nested objects, each drawing one banner or card
 * composable with fixed sample text, so a caller can pass the same lambda instance each time
 * instead of building a new one. Some lambdas reuse others: the second profile lambda draws the
 * first inside a Surface.
 */
package com.melmetro.compose_experimental.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

public object ComposableSingletons {

    public object ErrorBannersKt {

        public val `lambda-1`: @Composable () -> Unit = {
            melmetroErrorBanner(
                title = "Lorem ipsum dolor",
                body = "Ut enim ad minim veniam, quis nostrud exercitation"
            )
        }
    }

    public object ProfileBannerCardsKt {

        public val `lambda-1`: @Composable () -> Unit = {
            Column(modifier = Modifier.padding(16.dp)) {
                inviteFriendsCard()
                // Puts 16 dp between the two stacked cards, the same amount as the column's outer
                // padding.
                Spacer(modifier = Modifier.size(16.dp))
                friendActivityCard()
            }
        }

        public val `lambda-2`: @Composable () -> Unit = {
            Surface(content = `lambda-1`)
        }

        public val `lambda-3`: @Composable () -> Unit = {
            inviteFriendsCard()
        }

        public val `lambda-4`: @Composable () -> Unit = {
            friendActivityCard()
        }
    }

    public object MelmetroBannerCardKt {

        public val `lambda-1`: @Composable () -> Unit = {
            MelmetroBannerCard(
                title = "Lorem ipsum dolor",
                body = "Ut enim ad minim veniam, quis nostrud exercitation",
                points = "250"
            )
        }
    }

    public object MelmetroBannerPromptKt {

        // Empty background content for SwipeToDismiss.
        public val `lambda-1`: @Composable RowScope.() -> Unit = {
        }

        public val `lambda-2`: @Composable () -> Unit = {
            MelmetroBannerPrompt(
                title = "Lorem ipsum dolor",
                body = "Ut enim ad minim veniam, quis nostrud exercitation",
                positiveButtonText = "Lorem",
                negativeButtonText = "Ipsum",
                points = "250"
            )
        }
    }
}
