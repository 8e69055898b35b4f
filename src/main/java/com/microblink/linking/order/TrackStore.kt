/*
 * Keeps a JSON array of track objects for each store id in a secure preferences store, one key per
 * id. The store is opened once, asynchronously on the IO dispatcher in the caller's scope, and
 * every method awaits it before use. A new track is appended by loading the current array, adding
 * the track and committing the whole array back. Failures are logged, and a failed load or store
 * also deletes that id's entry.
 */
package com.microblink.linking.order

import android.content.Context
import androidx.core.content.edit
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.internal.NativeLibraryLoader
import com.microblink.linking.internal.SecureStore
import com.microblink.linking.internal.Sdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class TrackStore(
    context: Context,
    sdk: Sdk,
    coroutineScope: CoroutineScope
) {
    /**
     * Loads the native library before the secure store is opened.
     */
    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    private val sharedPreferencesDeferred = coroutineScope.async(Dispatchers.IO) {
        val secureStore = SecureStore(sdk)
        return@async secureStore.storage(
            context.applicationContext,
            STORE_NAME,
            true
        )
    }

    companion object {
        private const val STORE_NAME = "AlpLogTracks"
    }

    /**
     * Gives an empty array when the key is absent. Unreadable data is logged and removed, then an
     * empty array is returned.
     */
    suspend fun loadTracks(storeId: String): JsonArray = withContext(Dispatchers.IO) {
        try {
            return@withContext sharedPreferencesDeferred.await().getString(storeId, null)
                ?.let { SerializationUtils.gson.fromJson(it, JsonArray::class.java) }
                ?: JsonArray()
        } catch (t: Throwable) {
            Timberland.e(t)
            deleteTracks(storeId)
        }
        JsonArray()
    }

    suspend fun storeTrack(storeId: String, track: JsonObject): Unit = withContext(Dispatchers.IO) {
        try {
            val allTracks = loadTracks(storeId)
            allTracks.add(track)
            // commit = true writes synchronously on the IO thread rather than with apply.
            sharedPreferencesDeferred.await().edit(commit = true) {
                SerializationUtils.gson.toJson(allTracks)?.let { putString(storeId, it) }
            }
        } catch (t: Throwable) {
            Timberland.e(t)
            deleteTracks(storeId)
        }
    }

    /**
     * Maps every stored key to its parsed array, so a corrupt key ends up removed and mapped to an
     * empty array.
     */
    suspend fun loadAllTracks(): Map<String, JsonArray> = withContext(Dispatchers.IO) {
        try {
            return@withContext sharedPreferencesDeferred.await().all?.keys
                ?.map { storeId ->
                    val tracks = loadTracks(storeId)
                    storeId to tracks
                }
                ?.associateBy({ it.first }, { it.second }) ?: emptyMap()
        } catch (t: Throwable) {
            Timberland.e(t)
        }
        emptyMap()
    }

    suspend fun deleteTracks(storeId: String): Unit = withContext(Dispatchers.IO) {
        try {
            sharedPreferencesDeferred.await().edit(commit = true) {
                remove(storeId)
            }
        } catch (t: Throwable) {
            Timberland.e(t)
        }
    }
}
