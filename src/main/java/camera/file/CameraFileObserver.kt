/*
 * Tracks the capture files in one folder and their processing statuses, and publishes groups of
 * finished images to observers. The statuses live in the cachedFiles map of an injected
 * FileImagesCache. The count methods read that map, and updateFileStatus2 writes it and also
 * launches a FileImagesCacheUpdateCoroutine on the IO dispatcher for each change.
 * uploadPreviousImages scans the folder, groups files by the timestamp in their names into
 * ImageFileGroup values, and keeps the complete or errored groups that have not been posted yet.
 * It sends them through a broadcast channel that observePreviousImages exposes as a Flow.
 * uploadedImageNames is shared by posting and status updates, and clearFiles deletes the folder
 * and empties the map.
 */
package camera.file

import com.melrario.camera.ui.FileImagesCache
import com.melrario.camera.ui.FileImagesCacheClearCoroutine
import com.melrario.camera.ui.FileImagesCacheUpdateCoroutine
import app.gcm.KoinHolder
import domain.CameraFileObserverContract
import domain.ImageFileGroup
import domain.TimeConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.io.deleteRecursively
import logging.AppLogger
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import storage.StorageCleaner
import java.io.File

class CameraFileObserver(private val imagesPath: String) :
    CameraFileObserverContract, KoinComponent {

    /**
     * Resolved lazily on first use, from the container that getKoin returns.
     */
    private val viewModel: FileImagesCache by inject()

    // Images already posted during the current session.
    private val uploadedImageNames = hashSetOf<String>()

    /**
     * Conflated, so only the newest list is kept, and a collector that subscribes late still
     * receives the latest posted list.
     */
    private val previousImagesChannel = ConflatedBroadcastChannel<List<ImageFileGroup>>()

    /**
     * Overriding this makes the inject delegate above resolve from KoinHolder's container instead
     * of the default global one.
     */
    override fun getKoin(): Koin = KoinHolder.getKoin()

    /**
     * Counts cached entries in any of the four in-flight statuses, from a click through SDK
     * processing.
     */
    override fun getPendingCount(): Int {
        return viewModel.cachedFiles.values.count {
            it == FileImagesCache.CaptureStatus.CLICK ||
                    it == FileImagesCache.CaptureStatus.SAVED ||
                    it == FileImagesCache.CaptureStatus.START_SDK_PROCESSING ||
                    it == FileImagesCache.CaptureStatus.PROCESSED_SDK
        }
    }

    override fun getCompletedCount(): Int {
        return viewModel.cachedFiles.values.count {
            it == FileImagesCache.CaptureStatus.SDK_ERROR
        }
    }

    override fun getSdkProcessingCount(): Int {
        return viewModel.cachedFiles.values.count { it == FileImagesCache.CaptureStatus.START_SDK_PROCESSING }
    }
    /**
     * Both bounds pass through TimeConverter before the cache stores them as its range.
     */
    override suspend fun updateTimeRange(startTime: Long, endTime: Long) {
        viewModel.setTimeRange(
            TimeConverter.convert(startTime),
            TimeConverter.convert(endTime)
        )
    }

    override fun observePreviousImages(): Flow<List<ImageFileGroup>> {

        return previousImagesChannel.asFlow()
    }

    override fun clearFiles() {
        val captureFolder = File(imagesPath)
        if (captureFolder.isDirectory) {
            val files = captureFolder.listFiles()
            if (!files.isNullOrEmpty()) {
                val rawFiles = captureFolder.listFiles()?.drop(5)
                val fileNames = LinkedHashMap<String, String>()
                rawFiles?.forEachIndexed { index, rawFile ->
                    fileNames["file_$index"] = rawFile.name
                }
            }
        }
        // Runs whether or not the path was a directory, and deletes the folder itself along with
        // its contents.
        captureFolder.deleteRecursively()
        StorageCleaner.cleanUp(imagesPath)

        // The clear coroutine runs on IO without being awaited, so the in-memory map is emptied on
        // the calling thread at once.
        GlobalScope.launch(Dispatchers.IO, block = FileImagesCacheClearCoroutine(viewModel))
        viewModel.cachedFiles.clear()
    }

    /**
     * Filtering needs both values; if either is null or empty, both are dropped. For example,
     * imageUid "abc" with a null time scans every file.
     */
    override fun uploadPreviousImages(imageUid: String?, time: String?) {
        if (!imageUid.isNullOrEmpty() && !time.isNullOrEmpty()) {
            uploadPreviousImages2(imageUid, time)
        } else {
            uploadPreviousImages2(null, null)
        }
    }

    fun uploadPreviousImages2(imageUid: String?, time: String?) {
        AppLogger.log("uploadPreviousImages() - start with imageUid: $imageUid, time = $time")
        // Skips names containing "tmp" and keeps raw probes or names with exactly four underscore
        // parts, such as "1700_u1_2_CROPPED.jpg".
        val previousImagesFiles = File(imagesPath).listFiles()!!
            .filter { !it.name.contains("tmp") }
            .filter { file ->
                (file.name.startsWith("RAW_probe_") || file.name.split(
                    "_"
                ).size == 4)
            }
        val previousImagesFiltered =
            if (imageUid.isNullOrEmpty() || time.isNullOrEmpty()) previousImagesFiles else
                previousImagesFiles.filter {
                    // A file matches if its name contains either the uid or the time, not
                    // necessarily both.
                    it.name.contains(imageUid) || it.name.contains(time)
                }

        // Variants of one capture share the timestamp in their file name
        val previousImagesGrouped = previousImagesFiltered
            .groupBy { pictureFile ->
                val timestamp: Long
                val fileNameParts = pictureFile.name
                // "RAW_probe_1700.jpg" gives 1700, and "1700_u1_2_CROPPED.jpg" gives its first
                // part, 1700. A non-numeric segment makes toLong throw.
                if (fileNameParts.contains("RAW_probe_")) {
                    val afterPrefix = fileNameParts.substringAfter("RAW_probe_")
                    val timestampStr = afterPrefix.substringBefore(".jpg")
                    timestamp = timestampStr.toLong()
                    return@groupBy timestamp
                } else {
                    val parts = fileNameParts.split("_")
                    timestamp = parts[0].toLong()
                    return@groupBy timestamp
                }
            }

        // Names the cache marks SDK_ERROR; later matched against each group's rawImagePath so
        // failed captures are posted too.
        val errorList = ArrayList<String>()
        viewModel.cachedFiles.keys.forEach { fileName ->
            val captureStatus = viewModel.cachedFiles[fileName]
            if (captureStatus == FileImagesCache.CaptureStatus.SDK_ERROR) {
                errorList.add(fileName)
            }
        }
        val previousImages =
            previousImagesGrouped.map { (timestamp, pictureFiles) ->
                var beforeImageFilePath = ""
                // Paths stay empty when the group has no file of that variant.
                var thumbnailImageFilePath = ""
                var croppedImageFilePath = ""
                var originalImageFilePath = ""
                // Taken from the second name part of whichever variant file is seen last.
                var uid = ""

                for (pictureFile in pictureFiles) {
                    val fileNameParts = pictureFile.name.split("_")
                    val prefix: String = fileNameParts[0]
                    // For "1700_u1_2_CROPPED.jpg" this is "CROPPED"; for "RAW_probe_1700.jpg",
                    // splitting gives prefix "RAW".
                    val type: String = fileNameParts[fileNameParts.size - 1].substringBefore(".jpg")
                    // Each literal is tested against the name segment:
                    // "RAW_probe_".startsWith("RAW") is true, and a numeric prefix such as "1700"
                    // fails it.
                    when {
                        "RAW_probe_".startsWith(prefix) -> beforeImageFilePath =
                            pictureFile.path

                        "_ORIGINAL".endsWith(type) -> {
                            uid = fileNameParts[1]
                            originalImageFilePath = pictureFile.path
                        }

                        "_CROPPED".endsWith(type) -> {
                            uid = fileNameParts[1]
                            croppedImageFilePath = pictureFile.path
                        }

                        "_THUMBNAIL".endsWith(type) -> {
                            uid = fileNameParts[1]
                            thumbnailImageFilePath = pictureFile.path
                        }
                    }
                }
                ImageFileGroup(
                    timestamp,
                    beforeImageFilePath,
                    thumbnailImageFilePath,
                    croppedImageFilePath,
                    originalImageFilePath,
                    uid
                )
            }

        // Only groups that report complete, or whose raw path errored, are posted.
        val failedOrSavedImages = previousImages.filter { image ->
            image.isComplete() || errorList.contains(image.rawImagePath)
        }

        // Drops groups already posted this session so repeated scans do not resend them.
        val filteredList = failedOrSavedImages.filter { it.rawImagePath !in uploadedImageNames }
        AppLogger.log("uploadPreviousImages() - previous images list size: ${filteredList.size}")
        if (filteredList.isNotEmpty()) {
            AppLogger.log("uploadPreviousImages() - posting value for previous images.")
            // Names are recorded before sending. The caller blocks only until send returns, and a
            // conflated send replaces any unread list instead of waiting.
            runBlocking {
                filteredList.forEach { imageGroup ->
                    uploadedImageNames.add(imageGroup.rawImagePath)
                }
                previousImagesChannel.send(filteredList)
            }
        }
    }

    override fun updateFileStatus2(rawFile: String, imageProcessStatus: FileImagesCache.CaptureStatus) {
        AppLogger.log("updateFileStatus() - update $rawFile with status ${imageProcessStatus.name}")
        // SWAP_DONE and MANUAL_CLICKED accept unknown names; any other status requires an existing
        // entry, otherwise IllegalStateException is thrown before anything is written.
        when (imageProcessStatus) {
            FileImagesCache.CaptureStatus.SWAP_DONE -> {
                viewModel.cachedFiles.remove(rawFile)
            }

            FileImagesCache.CaptureStatus.MANUAL_CLICKED -> {
                viewModel.cachedFiles[rawFile] = FileImagesCache.CaptureStatus.CLICK
            }

            else -> {
                if (viewModel.cachedFiles[rawFile] == null) {
                    throw IllegalStateException("File name is Not valid!")
                }
                viewModel.cachedFiles[rawFile] = imageProcessStatus
            }
        }
        // Receives the status as passed in, so a MANUAL_CLICKED update reaches this coroutine as
        // MANUAL_CLICKED even though the map now holds CLICK.
        GlobalScope.launch(
            Dispatchers.IO,
            block = FileImagesCacheUpdateCoroutine(imageProcessStatus, viewModel, rawFile)
        )
        // Removing the name lets a group with this raw path pass the already-posted filter again
        // on the next scan.
        if (imageProcessStatus == FileImagesCache.CaptureStatus.SDK_ERROR) {
            uploadedImageNames.remove(rawFile)
        }
    }
}
