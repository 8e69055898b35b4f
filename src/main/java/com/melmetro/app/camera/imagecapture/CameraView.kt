package com.melmetro.app.camera.imagecapture

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import java.io.File

/**
 * The camera preview, full size. Each time [capturing] turns true a picture is taken; it is written
 * to a new file in the cache folder and handed to [onCapture].
 */
@Composable
fun CameraView(
    onCapture: (File) -> Unit,
    capturing: Boolean,
    modifier: Modifier = Modifier.fillMaxSize()
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentOnCapture = rememberUpdatedState(onCapture)
    val cameraView = remember {
        com.otaliastudios.cameraview.CameraView(context).apply {
            // pictures only: no sound is recorded (with audio on, the view asks for the microphone)
            audio = Audio.OFF
            addCameraListener(object : CameraListener() {
                override fun onPictureTaken(result: PictureResult) {
                    val file = File(context.cacheDir, "shelf_image_${System.currentTimeMillis()}.jpg")
                    result.toFile(file) { saved -> saved?.let { currentOnCapture.value(it) } }
                }
            })
        }
    }
    LaunchedEffect(lifecycleOwner) {
        cameraView.setLifecycleOwner(lifecycleOwner)
    }
    LaunchedEffect(capturing) {
        if (capturing && !cameraView.isTakingPicture) {
            cameraView.takePicture()
        }
    }
    AndroidView(factory = { cameraView }, modifier = modifier)
}
