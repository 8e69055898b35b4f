package storage

import com.melrario.camera.ui.ImageFileProcessing.Status
import filemanager.ImageFileGroup
import files.CameraFileManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * A [CameraFileManager] over a folder of this device: the camera saves each picture there, and
 * every picture file not yet known is offered for processing.
 */
class LocalCameraFileManager(private val folder: String) : CameraFileManager {
    private val statuses = ConcurrentHashMap<String, Status>()
    private val toProcess = MutableStateFlow<List<ImageFileGroup>>(emptyList())
    private val offered = ConcurrentHashMap.newKeySet<String>()
    private val written = listOf("_ORIGINAL", "_CROPPED", "_THUMBNAIL")

    /** The pictures the camera saved in the folder (not the files that processing writes). */
    private fun captures(): List<File> =
        File(folder).listFiles()?.filter { file -> file.isFile && written.none { file.name.contains(it) } }.orEmpty()

    override fun observeImagesToProcess(): Flow<List<ImageFileGroup>> = toProcess

    override fun tagFile(path: String, status: Status) {
        statuses[path] = status
    }

    override fun updateImageStatus(path: String, status: Status) {
        statuses[path] = status
    }

    private fun count(status: Status) = statuses.values.count { it == status }

    override fun waitingImagesCount(): Int = count(Status.CLICK)

    override fun processingImagesCount(): Int = count(Status.START_SDK_PROCESSING)

    override fun processedImagesCount(): Int = count(Status.PROCESSED_SDK)

    override fun completeProcessing() {
        statuses.entries.removeAll { it.value == Status.PROCESSED_SDK || it.value == Status.SDK_ERROR }
    }

    override fun completeProcessing(imageUid: String, captureTime: String) {
        statuses.keys.removeAll { it.contains(imageUid) || File(it).name.contains(captureTime) }
    }

    override fun deleteImages(sceneIndex: Long, startTimestamp: Long) {
        File(folder).listFiles()?.filter { it.lastModified() >= startTimestamp }?.forEach {
            statuses.remove(it.path)
            it.delete()
        }
    }

    /** Starts over: the pictures no processing holds are deleted and forgotten. */
    override fun clearFiles() {
        captures().filter { !statuses.containsKey(it.path) }.forEach { it.delete() }
        offered.retainAll(statuses.keys)
        toProcess.value = emptyList()
    }

    /** Offers, once each, the pictures of the folder not yet offered or tracked. */
    override fun refreshFiles() {
        val fresh = captures()
            .filter { !statuses.containsKey(it.path) && offered.add(it.path) }
            .sortedBy { it.lastModified() }
            .map { ImageFileGroup(it.path, captureTime = it.lastModified()) }
        if (fresh.isNotEmpty()) toProcess.value = fresh
    }
}
