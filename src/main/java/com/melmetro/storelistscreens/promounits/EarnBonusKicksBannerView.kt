/*
 * Renders a tappable promotional banner for bonus kicks earned from a friend, drawn with Jetpack
 * Compose. EarnBonusKicksBannerView turns the banner's bonus type and kick amount into a display
 * value and layers a cropped background image under a row of content. The row's left part shows
 * Header with that value, and below it SubHeader with the friend's name and description text. The
 * right part loads the friend's image from a URL. The preview renders only Header.
 */
package com.melmetro.storelistscreens.promounits

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.melmetro.compose.R
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.light
import app.pelnono.BonusAmountType
import app.pelnono.kicksToDollars
import app.storelisting.EarnBonusKicksBanner

@Composable
fun EarnBonusKicksBannerView(
    modifier: Modifier = Modifier,
    height: Dp = 200.dp,
    banner: EarnBonusKicksBanner,
    onClick: (() -> Unit)? = null,
) {
    // The clickable modifier is attached even when onClick is null, so the surface still takes
    // taps, which then do nothing. Keying remember on onClick keeps the same wrapper lambda across
    // recompositions until a different callback is passed.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clickable(onClick = remember(onClick) { { onClick?.invoke() } }),
    ) {
        Box {
            // The percent branch shows kickAmount as plain text, so an amount of 25 renders as
            // "25". The fixed branch passes the amount through kicksToDollars instead, and that
            // result is shown as is.
            val displayValue = when (BonusAmountType.fromValue(banner.bonusAmountType)) {
                BonusAmountType.PercentBonusType -> "${banner.kickAmount}"
                BonusAmountType.FixedBonusType -> banner.kickAmount.kicksToDollars()
            }
            // It is the first child of the Box, so it is drawn beneath the Row that follows. Crop
            // scales it to cover the whole banner and trims whatever overflows.
            Image(
                painter = painterResource(R.drawable.mika_receiver_promo_tile_bubbles),
                contentDescription = stringResource(R.string.earn_bonus_kicks_earn_bonus_kicks),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
            ) {
                // The 0.8 and 0.2 weights share the row width left after padding. At a 380dp
                // width, 16dp on each side leaves 348dp, which gives about 278dp to the text and
                // about 70dp to the friend image.
                Column(
                    modifier = Modifier.weight(0.8f),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Header(displayValue)
                    SubHeader(banner.friendName, banner.descriptionText)
                }
                Column(
                    modifier = Modifier.weight(0.2f),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Coil loads the friend image asynchronously from friendImageUrl. It fills the
                    // narrow column's width, and Fit keeps its aspect ratio inside that width.
                    Image(
                        painter = rememberAsyncImagePainter(
                            model = banner.friendImageUrl
                        ),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
        }
    }
}

/**
 * Puts the value in large 54sp type, followed by two 20sp labels stacked in a column to its right.
 */
@Composable
private fun Header(name: String) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = name,
            style = MaterialTheme.typography.h4,
            fontSize = 54.sp,
            color = MaterialTheme.colors.onSurface
        )
        Spacer(modifier = Modifier.width(4.dp))
        Column(
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.earn_bonus_kicks_bonus),
                style = MaterialTheme.typography.h4,
                fontSize = 20.sp,
                color = MaterialTheme.colors.onSurface
            )
            Text(
                text = stringResource(R.string.earn_bonus_kicks_kicks),
                style = MaterialTheme.typography.h4,
                fontSize = 20.sp,
                color = MaterialTheme.colors.onSurface
            )
        }
    }
}

/**
 * The first line formats the friend's name into a string resource. The description follows beneath
 * it in the same light 18sp style.
 */
@Composable
fun SubHeader(name: String, description: String) {
    Column(
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.earn_bonus_kicks_from_friend, name),
            style = MaterialTheme.typography.light(),
            fontSize = 18.sp,
            color = MaterialTheme.colors.onSurface,
        )
        Text(
            text = description,
            style = MaterialTheme.typography.light(),
            fontSize = 18.sp,
            color = MaterialTheme.colors.onSurface,
        )
    }
}

/**
 * Only Header is previewed here, with a fixed "$200" value, at a width of 380dp.
 */
@Preview(name = "EarnBonusKicksBanner (380w)", widthDp = 380)
@Composable
private fun VirtualStoreListingPreview380() {
    MelmetroTheme {
        Header(name = "$200")
    }
}
