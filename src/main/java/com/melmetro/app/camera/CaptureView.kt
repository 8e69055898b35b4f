/*
 * Drives a capture-then-confirm camera screen from the UI state that CaptureViewModel exposes as a
 * flow. While no image file is in state, it shows the live camera and a capture button that calls
 * setLoading; CameraView reports a result through onImageCaptured. Once a file is present, it
 * shows that image with retake (resetUploadFlags) and upload (uploadImage) actions. The caller's
 * onDone gets true from the success effect and false from the close button. Error text shows a
 * dialog that clearError dismisses, and a loading overlay covers the screen while showLoading or
 * takePicture is set.
 */
package com.melmetro.app.camera

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.melmetro.app.R
import com.melmetro.app.camera.imagecapture.CameraView
import com.melmetro.compose.common.FullScreenLoading
import com.melmetro.compose.common.SkAlertDialog
import com.melmetro.compose.common.MelmetroOutlinedButton
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.common.closeButton
import com.melmetro.compose.theme.black
import java.io.File

@Composable
internal fun CaptureView(
  onDone: (completionStatus: Boolean) -> Unit,
  model: CaptureViewModel = hiltViewModel()
) {
  // Each new state emitted by the flow recomposes this function, so every branch below reads one
  // consistent snapshot.
  val state by model.uiStateFlow.collectAsState()
  // onDone(true) runs in an effect keyed on completeSuccessfully, so recompositions do not
  // repeat it.
  LaunchedEffect(state.completeSuccessfully) {
    if (state.completeSuccessfully) {
      onDone(true)
    }
  }

  // Box stacks its children in declaration order, so the close button, dialog and loading overlay
  // declared after the branch draw above the camera or image.
  Box(modifier = Modifier.background(MaterialTheme.colors.black), contentAlignment = Alignment.Center) {
    val imageFile = state.capturedImageFile
    // The file goes into a local val because state is a delegated property, which Kotlin cannot
    // smart-cast; the local keeps it non-null in this branch and inside the upload lambda.
    if (imageFile == null) {
      // If the image is not captured yet, show the camera view
      CameraView(
        onCapture = { model.onImageCaptured(it) },
        capturing = state.takePicture || state.showLoading
      )

      // Camera FAB
      CameraFab(
        modifier = Modifier
          .padding(36.dp)
          .align(Alignment.BottomCenter),
        enabled = !state.takePicture
      ) {
        // The capture button only calls setLoading here, and it is disabled while takePicture is
        // true, so repeated taps during a capture are ignored.
        model.setLoading()
      }
    } else {
      CapturedImageView(imageFile)

      // Both buttons are disabled while showLoading is true, so a retake or a second upload cannot
      // start while an upload is in progress.
      Row(
        modifier = Modifier
          .padding(36.dp)
          .align(Alignment.BottomCenter),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
      ) {
        // Retake Button
        MelmetroOutlinedButton(
          text = stringResource(R.string.camera_capture_retake).uppercase(),
          enabled = !state.showLoading,
          modifier = Modifier.width(145.dp),
          onClick = model::resetUploadFlags
        )

        Spacer(modifier = Modifier.width(16.dp))

        // Upload Button
        MelmetroSolidButton(
          text = stringResource(R.string.camera_capture_upload),
          enabled = !state.showLoading,
          modifier = Modifier.width(145.dp),
          onClick = { model.uploadImage(imageFile) }
        )
      }
    }

    // Close Button
    closeButton(
      modifier = Modifier.padding(top = 64.dp),
      color = MaterialTheme.colors.black,
      onClick = { onDone(false) }
    )

    // Error dialog
    state.errorMessage?.let { errorMessage ->
      SkAlertDialog(text = errorMessage, onClick = { model.clearError() })
    }

    // The overlay is declared last so it covers every other Box child while either flag is set.
    if (state.showLoading || state.takePicture) {
      // Loading indicator
      FullScreenLoading()
    }
  }
}

/**
 * Coil loads the image from the file's absolute path, and ContentScale.Fit keeps its whole frame
 * and aspect ratio inside the full-size bounds.
 */
@Composable
fun CapturedImageView(capturedImageFile: File) {
  AsyncImage(
    model = capturedImageFile.absolutePath,
    contentDescription = "Captured Image",
    contentScale = ContentScale.Fit,
    modifier = Modifier.fillMaxSize()
  )
}
