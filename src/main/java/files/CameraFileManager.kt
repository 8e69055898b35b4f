package files

import com.melrario.camera.ui.ImageFileProcessing
import filemanager.ImageFileGroup
import kotlinx.coroutines.flow.Flow

/** Keeps track of the scene's captured picture files and where each stands in processing. */
interface CameraFileManager {
    /** The captured files not yet handed to processing; emits again after [refreshFiles]. */
    fun observeImagesToProcess(): Flow<List<ImageFileGroup>>
    fun tagFile(path: String, status: ImageFileProcessing.Status)
    fun updateImageStatus(path: String, status: ImageFileProcessing.Status)
    fun waitingImagesCount(): Int
    fun processingImagesCount(): Int
    fun processedImagesCount(): Int
    /** Forgets the files whose processing ended (processed or failed). */
    fun completeProcessing()
    /** Forgets the files of one image, which ended in an error. */
    fun completeProcessing(imageUid: String, captureTime: String)
    fun deleteImages(sceneIndex: Long, startTimestamp: Long)
    fun clearFiles()
    fun refreshFiles()
}
