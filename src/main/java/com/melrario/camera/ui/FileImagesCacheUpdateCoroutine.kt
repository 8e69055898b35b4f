package com.melrario.camera.ui

import model.CachedImageEntry

/**
 * Records the capture status of a file in the cache, or removes the file's entry on SDK_ERROR.
 *
 * Kotlinx coroutines.
 * @params cache, file, status
 * */
internal class FileImagesCacheUpdateCoroutine(
    private val status: FileImagesCache.CaptureStatus,
    private val cache: FileImagesCache,
    private val fileName: String
) {
    suspend operator fun invoke() {
        // SDK_ERROR is never stored; the file's entry is removed instead, so retries start with no
        // recorded status.
        if (status == FileImagesCache.CaptureStatus.SDK_ERROR) {
            cache.fileImagesCacheDao.deleteByFile(fileName)
        } else {
            cache.fileImagesCacheDao.insert(CachedImageEntry(fileName, status))
        }
    }
}
