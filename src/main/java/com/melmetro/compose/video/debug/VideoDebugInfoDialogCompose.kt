/*
 * Shows a debug info icon button that opens a dialog listing fields of a VideoDebugInfo, and sends
 * every copy action through one callback that takes a label, a value and a snackbar message.
 * renderVideoDebugInfoDialog holds the open/closed state. renderDialogBody lays out one clickable
 * row per field through renderBodyText. The Copy All button goes through copyAllVideoDebugInfo to
 * invokeCopyAll, which joins the fields into one multi-line string. No copying or snackbar display
 * happens here; the callback does all of it.
 */
package com.melmetro.compose.video.debug

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.melmetro.compose.theme.AppTheme

/**
 * Renders one clickable "label : value" line followed by an 8dp gap. A tap passes the callback the
 * label, the raw value without the label, and the whole displayed line as the snackbar message.
 * For example, label dtpvOffset with value 1500 yields (dtpvOffset, 1500, dtpvOffset : 1500).
 */
@Composable
fun renderBodyText(
    dataType: String,
    data: String,
    onCopyButtonClick: (dataType: String, dataValue: String, snackbarMessage: String) -> Unit
) {
    ClickableText(
            text = AnnotatedString("$dataType : $data"),
            onClick = {
                onCopyButtonClick(dataType, data, "$dataType : $data")
            },
    )
    Spacer(modifier = Modifier.height(8.dp))
}

/**
 * Lists the fields in a single column under the labels passed beside them, so videoId shows as
 * userId and title as adIdUsed. Each nullable field gets a row only when it is non-null.
 */
@Composable
fun renderDialogBody(
    videoDebugInfo: VideoDebugInfo,
    onCopyButtonClick: (dataType: String, dataValue: String, snackbarMessage: String) -> Unit
) {
    Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            videoDebugInfo.videoId?.let { renderBodyText("userId", it, onCopyButtonClick) }
            videoDebugInfo.title?.let { renderBodyText("adIdUsed", it, onCopyButtonClick) }
            videoDebugInfo.resolution?.let { renderBodyText("adWrapperIds", it, onCopyButtonClick) }
            videoDebugInfo.playerState?.let { renderBodyText("adId", it, onCopyButtonClick) }
            videoDebugInfo.errorMessage?.let { renderBodyText("videoMetaData", it, onCopyButtonClick) }
            // durationMs is converted with toString before display, so a value of 1500 is both
            // shown and copied as 1500.
            videoDebugInfo.durationMs?.let { renderBodyText("dtpvOffset", it.toString(), onCopyButtonClick) }
            videoDebugInfo.timestamp?.let { renderBodyText("dtpvSiteId", it, onCopyButtonClick) }
            // Unlike the rows above, the format row is always drawn, so a null format shows as
            // adTagUrl : null. Tapping it calls the callback only when format is non-null.
            ClickableText(
                    text = AnnotatedString("adTagUrl : ${videoDebugInfo.format}"),
                    onClick = {
                        videoDebugInfo.format?.let { adTagUrl ->
                            onCopyButtonClick("adTagUrl", adTagUrl, "adTagUrl : $adTagUrl")
                        }
                    }
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Draws a flat, transparent button with a white info icon. A click first notifies
 * onDebugButtonClick and then opens the dialog, which stays open until the Close button or the
 * dialog's dismiss request closes it.
 */
@Composable
fun renderVideoDebugInfoDialog(
    videoDebugInfo: VideoDebugInfo,
    onDebugButtonClick: () -> Unit,
    onCopyButtonClick: (dataType: String, dataValue: String, snackbarMessage: String) -> Unit
) {
    AppTheme {
        Column {
            // Remembered in this composition, so the dialog stays open across recompositions but
            // starts closed whenever this composable leaves and re-enters the composition.
            var showDialog by remember { mutableStateOf(false) }

            Button(
                    onClick = {
                        onDebugButtonClick()
                        showDialog = true
                    },
                    elevation = ButtonDefaults.elevation(
                            defaultElevation = 0.dp,
                            pressedElevation = 0.dp,
                    ),
                    colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Transparent,
                    ),
            ) {
                Icon(
                        imageVector = Icons.Outlined.Info,
                        contentDescription = "",
                        tint = Color.White
                )

            }
            // The Dialog is composed only while showDialog is true; setting it to false removes
            // the Dialog from the composition.
            if (showDialog) {
                Dialog(
                        onDismissRequest = {
                            showDialog = false
                        }
                ) {
                    Surface(
                            shape = RoundedCornerShape(size = 12.dp),
                            elevation = 8.dp,
                    ) {
                        Column(
                                modifier = Modifier.padding(8.dp)
                        ) {
                            Text(
                                    "Video Debug Info",
                                    modifier = Modifier.padding(8.dp),
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            renderDialogBody(videoDebugInfo, onCopyButtonClick)
                            Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // Copies from the same videoDebugInfo passed in and leaves the
                                // dialog open.
                                TextButton(
                                        onClick = {
                                            copyAllVideoDebugInfo(videoDebugInfo, onCopyButtonClick)
                                        }
                                ) {
                                    Text(text = "Copy All")
                                }
                                Spacer(modifier = Modifier.width(4.dp))
                                TextButton(
                                        onClick = { showDialog = false }
                                ) {
                                    Text(text = "Close")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// Builds a plain-text dump of all debug fields and passes it to the copy callback.
fun invokeCopyAll(
    videoDebugInfo: VideoDebugInfo,
    onCopyDebugButtonClick: (dataType: String, dataValue: String, snackbarMessage: String) -> Unit
) {
    // Prepending to the empty string on the next line gives the same result as appending, so
    // userId comes first. The order and labels here differ from the dialog rows. Null fields are
    // not skipped but are interpolated as the text null, and the last line has no trailing
    // newline.
    var allDebugInfo = ""

    allDebugInfo = "userId : ${videoDebugInfo.videoId}\n" + allDebugInfo
    allDebugInfo = "${allDebugInfo}Ad ID : ${videoDebugInfo.playerState}\n"
    allDebugInfo = "${allDebugInfo}Wrapper Ad Id : ${videoDebugInfo.resolution}\n"
    allDebugInfo = "${allDebugInfo}Ad ID used : ${videoDebugInfo.title}\n"
    allDebugInfo = "${allDebugInfo}Metadata response : ${videoDebugInfo.errorMessage}\n"
    allDebugInfo = "${allDebugInfo}Vast Tag URL : ${videoDebugInfo.format}\n"
    allDebugInfo = "${allDebugInfo}dtpvOffset : ${videoDebugInfo.durationMs}\n"
    allDebugInfo = "${allDebugInfo}dtpvSiteId : ${videoDebugInfo.timestamp}"

    // The fixed label Copy All and the fixed message go to the same callback used for single rows,
    // so the callback can tell this bulk copy apart only by its label.
    onCopyDebugButtonClick(
            "Copy All",
            allDebugInfo,
            "All video debug info data copied"
    )
}

/**
 * Entry point for the Copy All button; it only forwards both arguments to invokeCopyAll.
 */
fun copyAllVideoDebugInfo(
    videoDebugInfo: VideoDebugInfo,
    onCopyDebugButtonClick: (dataType: String, dataValue: String, snackbarMessage: String) -> Unit
) {
    invokeCopyAll(videoDebugInfo, onCopyDebugButtonClick)
}
