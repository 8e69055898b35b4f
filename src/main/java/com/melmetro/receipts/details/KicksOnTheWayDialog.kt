/*
 * Shows a modal dialog with a decorative illustration, a title, centered body text and one
 * full-width button, all taken from app resources and theme colors. The button click and the
 * platform's dismiss request (back press or tapping outside) both call the same callback, so the
 * caller alone decides when the dialog goes away. Previews render it inside the app theme on
 * several screen sizes.
 */
package com.melmetro.receipts.details

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.gray6
import com.melmetro.compose.theme.gray7
import com.melmetro.compose.theme.subtitle
import com.melmetro.compose.theme.titleBig
import com.melmetro.receipts.R

/**
 * The dialog never hides itself; the caller must stop composing it from onDismiss, or it stays on
 * screen.
 */
@Composable
fun KicksOnTheWayDialog(onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Surface {
            Column {
                // A null contentDescription marks the image as decorative for accessibility; Fit
                // with full width scales the whole picture to the dialog width without cropping.
                Image(
                    painter = painterResource(id = R.drawable.shopping_cart_with_city_skyline),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit
                )
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.receipts_submit_kicks_on_the_way_dialog_title),
                        color = MaterialTheme.colors.gray7,
                        style = MaterialTheme.typography.titleBig()
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.receipts_submit_kicks_on_the_way_dialog_text),
                        color = MaterialTheme.colors.gray6,
                        style = MaterialTheme.typography.subtitle(),
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    // Padding comes after height and fillMaxWidth, so it insets the button inside
                    // its full-width slot: 24dp from the column padding plus 24dp here puts the
                    // button 48dp from each edge of the surface.
                    MelmetroSolidButton(
                        modifier = Modifier
                            .height(48.dp)
                            .fillMaxWidth()
                            .padding(start = 24.dp, end = 24.dp),
                        text = stringResource(R.string.receipts_submit_kicks_on_the_way_dialog_done),
                        onClick = onDismiss
                    )
                }
            }
        }
    }
}

/**
 * The spec devices give 360dp and 412dp widths, so the layout is checked on both narrower and
 * wider screens.
 */
@Preview(device = Devices.PIXEL_6)
@Preview(device = Devices.PIXEL_3A)
@Preview(device = "spec:width=360dp,height=800dp,dpi=394", name = "Galaxy S21")
@Preview(device = "spec:width=412dp,height=915dp,dpi=411", name = "Galaxy A32")
@Composable
fun KicksOnTheWayDialogPreview() {
    MelmetroTheme {
        // The empty callback means the previewed dialog never closes.
        KicksOnTheWayDialog(
            onDismiss = {},
        )
    }
}
