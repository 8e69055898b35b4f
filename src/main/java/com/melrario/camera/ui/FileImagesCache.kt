/*
 * Keeps an in-memory map from file name to CaptureStatus, backed by a DAO table. The constructor
 * starts an asynchronous load and returns before it finishes. When the table has rows, the loaded
 * map replaces the current map object instead of merging into it. Each removal deletes the row
 * through the DAO first, then drops the map entry.
 */
package com.melrario.camera.ui

import app.imagestatus.db.FileImageStatusDao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FileImagesCache(
    internal val fileImagesCacheDao: FileImageStatusDao
) {

    var cachedFiles: MutableMap<String, CaptureStatus> = mutableMapOf()

    init {
        // With no dispatcher given, GlobalScope.launch runs this on Dispatchers.Default.
        GlobalScope.launch {
            val savedFiles = fileImagesCacheDao.getAll()
            if (savedFiles.isNotEmpty()) {
                cachedFiles = savedFiles
                    .associateBy({ it.file }, { it.status })
                    .toMutableMap()
            }
        }
    }

    suspend fun removeCacheFile(primaryKey: String, backupKey: String) {
        // primaryKey wins when present, and backupKey is used only when primaryKey is absent. If
        // neither key is present, nothing is deleted.
        val keyUsed = when {
            cachedFiles[primaryKey] != null -> primaryKey
            cachedFiles[backupKey] != null -> backupKey
            else -> null
        }

        keyUsed?.let {
            fileImagesCacheDao.deleteByFile(it)
            cachedFiles.remove(it)
        }
    }

    /** Forgets the cached files whose names carry one of the (non-empty) time stamps. */
    suspend fun removeByTimeStamps(vararg timeStamps: String) {
        // An empty stamp would match every key, since any string contains the empty string.
        val stamps = timeStamps.filter { it.isNotEmpty() }
        // The matching keys are copied into a list first, so the map is not modified while its key
        // set is being iterated.
        cachedFiles.keys.filter { key -> stamps.any { key.contains(it) } }.forEach { key ->
            fileImagesCacheDao.deleteByFile(key)
            cachedFiles.remove(key)
        }
    }

    enum class CaptureStatus {
        IDLE,
        CLICK,
        SAVED,
        START_SDK_PROCESSING,
        PROCESSED_SDK,
        SYSTEM_ERROR,
        SDK_ERROR
    }

    /**
     * With one entry the result is "\nkey: a.jpg, value: SAVED\n--------". Entries keep the map's
     * insertion order.
     */
    override fun toString(): String {
        return "\n${
            cachedFiles.toList()
                .joinToString(separator = "\n", transform = EntryFormatter.instance)
        }\n--------"
    }

    /**
     * One shared instance serves as the transform for joinToString.
     */
    private class EntryFormatter private constructor() : (Pair<String, CaptureStatus>) -> CharSequence {
        companion object {
            @JvmField
            val instance = EntryFormatter()
        }

        override fun invoke(it: Pair<String, CaptureStatus>): CharSequence {
            return "key: ${it.first}, value: ${it.second}"
        }
    }
}
