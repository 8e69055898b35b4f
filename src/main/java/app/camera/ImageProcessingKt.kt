package app.camera

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.melrario.camera.ui.CameraViewModel
import com.melrario.camera.ui.ImageFileProcessing

/**
 * Extension for the [CameraViewModel].
 *
 * Get [CameraViewModel.imageProcessingStatusLd] and transform it into liveData.
 *
 * @receiver CameraViewModel does not accept null values.
 * @return LiveData that is true while the status is not CLICK.
 */
internal fun CameraViewModel.isNotClickLiveData(): LiveData<Boolean> =
    imageProcessingStatusLd.map(::isNotClick)

/**
 * True for every status except CLICK.
 */
private fun isNotClick(capStatus: ImageFileProcessing.Status): Boolean = capStatus != ImageFileProcessing.Status.CLICK
