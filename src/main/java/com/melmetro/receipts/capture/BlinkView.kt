/*
 * Shows a full-screen recognizer camera view and hands it to the view model's blink controller, or
 * an empty themed surface when running in inspection mode. The view is built in the factory with
 * fill aspect mode and the composition's lifecycle owner. The update callback passes the view to
 * the controller only when it differs from the last one passed. A second composable displays the
 * combined raw text of the given scan results.
 */
package com.melmetro.receipts.capture

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.microblink.RecognizerView
import com.microblink.camera.view.CameraAspectMode
import com.microblink.core.ScanResults
import com.melmetro.compose.theme.cameraPreviewBackground

@Composable
fun BlinkCameraView(
    model: ReceiptsCaptureViewModel = hiltViewModel(),
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // A one-slot array remembered across recompositions, so writing its slot never triggers
    // recomposition.
    val attachedView = remember { arrayOfNulls<RecognizerView>(1) }
    // The camera is not available in previews, so show a plain placeholder instead.
    if (LocalInspectionMode.current) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colors.cameraPreviewBackground,
        ) {
        }
    } else {
        AndroidView(
            factory = { context ->
                RecognizerView(
                    context,
                )
                    .apply {
                        setAspectMode(
                            CameraAspectMode.ASPECT_FILL,
                        )
                        lifecycle(
                            lifecycleOwner,
                        )
                    }
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                // Attach each recognizer view only once.
                if (attachedView[0] !== view) {
                    // The identity check means a newly created view replaces the stored one and is
                    // passed again, while repeated updates for the same view do nothing.
                    attachedView[0] = view
                    // The controller is asked for on each call and must give the same instance
                    // each time.
                    model.blinkController
                        .setRecognizerView(
                            view,
                        )
                }
            },
        )
    }
}

@Composable
fun BlinkTranscriptionView(scanResults: ScanResults) {
    Surface {
        Column {
            Text(scanResults.combinedRawText().toString())
        }
    }
}
