package files

import com.melrario.camera.SceneSDK
import time.TimeConverter

/** Names of the files the scene writes for each image (original, cropped, thumbnail). */
object ImageFileNames {
    /**
     * `<folder>/IMG_<time>_<position>_<uid><suffix>.jpg`, the parts the image viewer reads back
     * (FileNameParts); the folder defaults to the app's images folder.
     */
    fun buildFilePath(folder: String?, creationTime: Long, suffix: String, imageUid: String, position: Int): String {
        val dir = folder ?: "${SceneSDK.appContext.filesDir}/images"
        return "$dir/IMG_${TimeConverter.format(creationTime)}_${position}_$imageUid$suffix.jpg"
    }
}
