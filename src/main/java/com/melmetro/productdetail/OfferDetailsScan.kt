package com.melmetro.productdetail

import android.content.res.Resources
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.offer.KickButtonState
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.ComposeSingletons
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.fourteenExtraBoldWhite
import com.melmetro.compose.theme.textButtonBig
import com.melmetro.models.offerdetails.KickItemType
import com.melmetro.productdetail.R

/**
 * This draws one icon and text line under an item title. compact shrinks the icon from 24dp to
 * 20dp and the text from 16sp to 12sp.
 */
@Composable
private fun KickInfoView(
    compact: Boolean = false,
    @DrawableRes icon: Int,
    text: String,
    color: Color
) {
    val iconSize = if (compact) 20.dp else 24.dp
    val fontSize = if (compact) 12.sp else 16.sp

    Row(
        modifier = Modifier.padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The content description is null because the amount text next to the icon already says
        // what it means.
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(iconSize)
        )

        Text(
            modifier = Modifier.padding(start = 8.dp),
            text = text,
            color = color,
            fontSize = fontSize,
            style = MaterialTheme.typography.textButtonBig()
        )
    }
}

/**
 * Kick row as the tutorial previews describe it: a valid view is an enabled one, a completed item
 * shows the kick as granted, and the tutorial look is the compact row.
 */
@Composable
internal fun kickItemView(
    isValidView: Boolean,
    itemWrapperModifier: Modifier = Modifier,
    itemLabel: KickItemType,
    shopkicksForOffer: Int,
    isCompleted: Boolean = false,
    tutorialViews: Boolean = false,
) = KickItemView(
    compact = tutorialViews,
    modifier = itemWrapperModifier,
    kickItemType = itemLabel,
    kickAmount = shopkicksForOffer,
    enabled = isValidView,
    kickGranted = isCompleted,
)

/**
 * This renders a single kick row for a scan, photo or video action, with a title, an amount line
 * and an optional action button. onClick is handed straight to the button and may be null.
 */
@Composable
internal fun KickItemView(
    compact: Boolean = false,
    modifier: Modifier = Modifier,
    kickItemType: KickItemType,
    kickAmount: Int,
    enabled: Boolean = true,
    kickGranted: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    val colorPalette = MaterialTheme.colors
    val resources: Resources = LocalContext.current.resources

    // The five values are unpacked by position from a List<Any>, so every branch must list them in
    // the same order: title string id, button string id, icon drawable id, amount color, amount
    // text. The casts further down depend on that order, and swapping two entries fails only at
    // runtime.
    val (
        actionId,
        actionText,
        icon,
        actionAmountColor,
        actionAmountText
    ) = when(kickItemType) {
        KickItemType.SCAN -> {
            // Once the kick is granted, the barcode icon becomes a checkmark and the amount turns
            // green instead of blue. The same swap is repeated for the photo and video branches.
            val amountRes = if (kickGranted) {
                R.drawable.checkmark
            } else {
                R.drawable.barcode
            }

            val amountColor = if (kickGranted) {
                AppColors.getGreen(colorPalette)
            } else {
                AppColors.getNewBlue6(colorPalette)
            }

            listOf<Any>(
                R.string.scan_the_barcode,
                R.string.scan_text,
                amountRes,
                amountColor,
                resources.getQuantityString(
                    R.plurals.common_kick_amount_string,
                    kickAmount,
                    kickAmount
                )
            )
        }

        KickItemType.SINGLE_IMAGE_CAPTURE -> {
            val icon = if (kickGranted) {
                R.drawable.checkmark
            } else {
                R.drawable.bonus_image
            }

            val actionColor = if (kickGranted) {
                AppColors.getGreen(colorPalette)
            } else {
                AppColors.getNewBlue6(colorPalette)
            }

            listOf<Any>(
                R.string.snap_a_photo,
                R.string.photo,
                icon,
                actionColor,
                resources.getQuantityString(R.plurals.bonus_kick_quantity, kickAmount, kickAmount)
            )
        }

        // The video branch reuses the bonus_image icon and the bonus_kick_quantity plural, the
        // same as single image capture. Only its two strings differ.
        KickItemType.VIDEO -> {
            val icon = if (kickGranted) {
                R.drawable.checkmark
            } else {
                R.drawable.bonus_image
            }

            val actionColor = if (kickGranted) {
                AppColors.getGreen(colorPalette)
            } else {
                AppColors.getNewBlue6(colorPalette)
            }

            listOf<Any>(
                R.string.watch_our_video,
                R.string.video,
                icon,
                actionColor,
                resources.getQuantityString(R.plurals.bonus_kick_quantity, kickAmount, kickAmount)
            )
        }

        else -> {
            listOf<Any>(
                0,
                0,
                0,
                AppColors.getNewBlue6(colorPalette),
                ""
            )
        }
    }

    // compact tightens every dimension together. For example, padding goes from 16/12dp to 12/10dp
    // and the button from 146x40dp to 116x32dp. Keep these in step with KickInfoView's compact
    // sizes.
    val horizontalPadding = if (compact) 12.dp else 16.dp
    val verticalPadding = if (compact) 10.dp else 12.dp
    val titleSize = if (compact) 12.sp else 14.sp
    val buttonWidth = if (compact) 116.dp else 146.dp
    val buttonHeight = if (compact) 32.dp else 40.dp

    // SpaceBetween pushes the button to the right edge and keeps the title column on the left.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.getWhite(colorPalette))
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(actionId as Int),
                color = AppColors.getGray6New(colorPalette),
                fontSize = titleSize,
                style = MaterialTheme.typography.h4
            )
            KickInfoView(
                compact = compact,
                icon = icon as Int,
                text = actionAmountText as String,
                color = actionAmountColor as Color
            )
        }

        // After the kick is granted, the action button is left out entirely and only the title and
        // amount row remain.
        if(!kickGranted) {
            MelmetroSolidButton(
                modifier = Modifier
                    .width(buttonWidth)
                    .height(buttonHeight),
                text = stringResource(actionText as Int),
                enabled = enabled,
                style = ComposeSingletons.DefaultSingleton,
                onClick = onClick
            )
        }
    }
}

@Composable
fun OfferDetailsScanRelatedView(
    modifier: Modifier = Modifier,
    ready: KickButtonState.Ready?,
    countdown: KickButtonState.Countdown?,
    locked: KickButtonState.Locked?
) {
    // With no state at all, nothing is emitted, so callers get no empty card or shadow.
    if((ready == null && countdown == null && locked == null)) return

    // A 16dp corner radius and 4dp elevation give the group one shared card. The child rows draw
    // white backgrounds inside it.
    Surface(
        modifier = modifier,
        color = AppColors.getWhite(MaterialTheme.colors),
        shape = RoundedCornerShape(16.dp),
        shadowElevation = 4.dp,
    ) {
        // Rows stack in a fixed order: scan, then image capture, then video. Each one appears only
        // when its state is non-null, so any combination can show.
        Column(
            verticalArrangement = Arrangement.Top,
        ) {
            ready?.let {
                KickItemView(
                    kickItemType = KickItemType.SCAN,
                    kickAmount = ready.kickAmount ?: 0,
                    enabled = ready.enabled,
                    kickGranted = ready.kickGranted,
                    onClick = ready.onClick
                )
            }

            countdown?.let {
                SingleImageCaptureView(countdown = it)
            }

            locked?.let {
                KickItemView(
                    kickItemType = KickItemType.VIDEO,
                    kickAmount = locked.kickAmount ?: 0,
                    enabled = locked.enabled,
                    kickGranted = locked.kickGranted,
                    onClick = locked.onClick
                )
            }
        }
    }
}

/**
 * This preview shows the scan row after the kick is granted, so only the checkmark and amount
 * appear without a button.
 */
@Preview("OfferDetailsScan (380w)", widthDp = 380)
@Composable
private fun OfferDetailsScanRelatedViewPreview() {
    MelmetroTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            OfferDetailsScanRelatedView(
                modifier = Modifier.padding(2.dp),
                ready = KickButtonState.Ready(
                    kickAmount = 16,
                    enabled = true,
                    kickGranted = true,
                    onClick = { }
                ),
                countdown = null,
                locked = null
            )
        }
    }
}

@Preview(
    "SICCountDownView (380w)",
    widthDp = 380,
    showBackground = true,
    backgroundColor = 0xFFFFFFFF
)
@Composable
private fun SICCountDownViewPreview() {
    MelmetroTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            SingleImageCaptureCountDownView(
                kickAmount = 10,
                timeLeft = "1"
            )

        }
    }
}

@Preview("SICItemViewPreview (380w)", widthDp = 380)
@Composable
private fun SICItemViewPreview() {
    MelmetroTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            KickItemView(
                kickItemType = KickItemType.SINGLE_IMAGE_CAPTURE,
                kickAmount = 10
            )
        }
    }
}

@Preview("ScanKickItemViewPreview (380w)", widthDp = 380)
@Composable
private fun ScanItemViewPreview() {
    MelmetroTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            KickItemView(
                modifier = Modifier.padding(2.dp),
                kickItemType = KickItemType.SCAN,
                kickAmount = 10
            )
        }
    }
}

/**
 * This draws a rounded card with a timer header above a single image capture item. The card color
 * and the border both use colorPalette.primary, so the border blends into the header area.
 */
@Composable
internal fun SingleImageCaptureCountDownView(
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    kickAmount: Int,
    enabled: Boolean = true,
    kickGranted: Boolean = false,
    timeLeft: String = "",
    onClick: (() -> Unit)? = null
) {
    val colorPalette = MaterialTheme.colors

    Surface(
        modifier = modifier
            .fillMaxWidth(),
        color = colorPalette.primary,
        shape = RoundedCornerShape(16.dp),
        shadowElevation = 2.dp,
    ) {
        val resources = LocalContext.current.resources
        // timeLeft is passed as-is into the format string, so the caller decides its units and
        // formatting. An empty default still formats without error.
        val text = resources.getString(R.string.disapears_in_seconds, timeLeft)

        Column(
            modifier = Modifier
                .border(2.dp, colorPalette.primary, RoundedCornerShape(16.dp)),
            verticalArrangement = Arrangement.Top
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The timer icon is decorative, so its content description is null and the
                    // text alone carries the meaning.
                    Image(
                        painter = painterResource(id = R.drawable.timer_rounded),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    Text(text = text, style = MaterialTheme.typography.fourteenExtraBoldWhite())
                }
            }

            // The 2dp padding matches the 2dp border, which keeps the item's white background
            // inside the frame drawn by the enclosing Column.
            KickItemView(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(2.dp),
                compact = compact,
                kickItemType = KickItemType.SINGLE_IMAGE_CAPTURE,
                kickAmount = kickAmount,
                enabled = enabled,
                kickGranted = kickGranted,
                onClick = onClick
            )
        }
    }
}

/**
 * This shows the photo title with a pill-shaped "skipped" label in place of an amount and button.
 * It takes no callbacks, so it cannot be interacted with.
 */
@Composable
internal fun SingleImageCaptureSkippedView(
    modifier: Modifier = Modifier
) {
    val colorPalette = MaterialTheme.colors

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.getWhite(colorPalette))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = stringResource(R.string.snap_a_photo),
            color = AppColors.getGray6New(colorPalette),
            fontSize = 14.sp,
            style = MaterialTheme.typography.h4
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        Text(
            modifier = Modifier
                .background(AppColors.getGray1(colorPalette), RoundedCornerShape(100.dp))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            text = stringResource(R.string.skipped),
            color = AppColors.getGray7(colorPalette),
            style = MaterialTheme.typography.h4
        )
    }
}

@Preview("SingleImageCaptureSkippedView (380w)", widthDp = 380)
@Composable
private fun SingleImageCaptureSkippedViewPreview() {
    MelmetroTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            SingleImageCaptureSkippedView()
        }
    }
}

/**
 * This picks one of three layouts for a countdown state: skipped, countdown banner with item, or
 * plain item.
 */
@Composable
private fun SingleImageCaptureView(
    countdown: KickButtonState.Countdown
) {
    // A skipped state wins over the countdown flag. A skipped capture shows the skipped label even
    // when showCountDown is true.
    if(countdown.isSkipped) {
        SingleImageCaptureSkippedView()
        return
    } else if(countdown.showCountDown) {
        SingleImageCaptureCountDownView(
            kickAmount = countdown.kickAmount ?: 0,
            enabled = countdown.enabled,
            kickGranted = countdown.kickGranted,
            timeLeft = countdown.timeLeft,
            onClick = countdown.onClick
        )
    } else {
        KickItemView(
            kickItemType = KickItemType.SINGLE_IMAGE_CAPTURE,
            kickAmount = countdown.kickAmount ?: 0,
            enabled = countdown.enabled,
            kickGranted = countdown.kickGranted,
            onClick = countdown.onClick
        )
    }
}

/**
 * With showCountDown and skipped both false, this preview reaches the plain item branch.
 */
@Preview("SingleImageCaptureView (380w)", widthDp = 380)
@Composable
private fun SingleImageCaptureViewPreview() {
    MelmetroTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            SingleImageCaptureView(
                KickButtonState.Countdown(
                    kickAmount = 18,
                    enabled = true,
                    kickGranted = false,
                    showCountDown = false,
                    isSkipped = false,
                    timeLeft = "01:00",
                    onClick = { }
                )
            )
        }
    }
}

@Preview("KickItemView (380w)", widthDp = 380)
@Composable
private fun VideoItemViewPreview() {
    MelmetroTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            KickItemView(
                kickItemType = KickItemType.VIDEO,
                kickAmount = 44
            )
        }
    }
}
