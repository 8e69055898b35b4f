/*
 * Suspending call that deletes every entry in the file images cache through its DAO.
 */
package com.melrario.camera.ui

// Kotlinx suspend functions

internal class FileImagesCacheClearCoroutine(private val cache: FileImagesCache) {
    suspend operator fun invoke() {
        cache.fileImagesCacheDao.deleteAll()
    }
}
