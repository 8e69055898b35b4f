/*
 * Builds a screen asking the user to allow notifications, with a centered title and subtitle, an
 * illustration with a sample notification card laid over it, and two full-width buttons at the
 * bottom. The screen keeps no state of its own. Button taps go to the optional request and skip
 * callbacks that the caller supplies. A preview shows the screen inside the app theme.
 */
package com.melmetro.compose.permissions

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.common.MelmetroOutlinedButton
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.gray2
import com.melmetro.compose.theme.gray5
import com.melmetro.compose.theme.subtitle
import com.melmetro.compose.theme.titleBig

const val delayMillis = 750L

/**
 * Both callbacks default to null and are called through a safe call, so a button whose callback is
 * omitted does nothing when tapped. The caller's modifier goes to the outer Surface only, and the
 * inner Column always fills the width with 24dp of padding.
 */
@Composable
fun NotificationRequestView(
    modifier: Modifier = Modifier,
    onRequestPermission: (() -> Unit)? = null,
    onSkipPermission: (() -> Unit)? = null
) {
    Surface(modifier = modifier) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title's style comes from the titleBig extension on the theme's typography, so it
            // follows whatever theme wraps this view.
            Text(
                text = stringResource(id = R.string.moburst_notification_title),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleBig()
            )
            Spacer(modifier = Modifier.size(8.dp))
            Text(
                text = stringResource(R.string.moburst_notification_subtitle),
                color = MaterialTheme.colors.gray5,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.subtitle(),
            )
            Spacer(modifier = Modifier.size(40.dp))
            // The weight gives the illustration all height left in the Column once the buttons are
            // measured, so the two buttons sit at the bottom and the content above stays at the top.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                // The image takes 90% of the Box's width and height, and its null content
                // description means accessibility services skip it.
                Image(
                    painter = painterResource(id = R.drawable.ic_moburst_notifications_phonepush),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize(0.9f)
                )
                // The card is declared after the image, so it is drawn on top of it, centered by
                // the Box.
                SampleNotification()
            }
            Spacer(modifier = Modifier.size(24.dp))
            // Each button is as wide as the Column and 48dp high.
            MelmetroSolidButton(
                modifier = Modifier.fillMaxWidth().height(48.dp),
                text = stringResource(R.string.moburst_notification_request_permission),
                onClick = {
                    onRequestPermission?.invoke()
                }
            )
            // This spacer puts 24dp between the two buttons.
            Spacer(modifier = Modifier.size(24.dp))
            MelmetroOutlinedButton(
                modifier = Modifier.fillMaxWidth().height(48.dp),
                text = stringResource(R.string.moburst_notification_skip_permission),
                onClick = {
                    onSkipPermission?.invoke()
                }
            )
        }
    }
}

/**
 * Draws a gray2 card with 16dp rounded corners that fills 90% of the space its parent allows in
 * each direction.
 */
@Composable
fun SampleNotification() {
    Surface (
        modifier = Modifier.fillMaxSize(0.9f),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colors.gray2,
    ) {
        Column {

        }
    }
}

/**
 * No callbacks are passed, so the preview's buttons do nothing when tapped.
 */
@Preview(name = "Notification Request Permissions View (380w)", widthDp = 380)
@Composable
fun NotificationRequestViewPreview() {
    MelmetroTheme() {
        // fillMaxSize gives the Column a bounded height, so the weighted illustration Box has
        // height left over to fill.
        NotificationRequestView(
            modifier = Modifier.fillMaxSize(),
        )
    }
}
