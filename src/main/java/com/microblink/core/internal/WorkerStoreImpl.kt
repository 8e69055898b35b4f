/*
 * Stores any object as a JSON string in a key-value store obtained from SecureStorage, and returns
 * a newly generated key for later lookup or removal. The store is opened once, on the IO
 * dispatcher in the given scope. Each operation awaits that open and runs on IO. Failures are
 * logged and swallowed, so reads and stores return null instead of throwing.
 */
package com.microblink.core.internal

import android.content.Context
import androidx.annotation.Keep
import androidx.core.content.edit
import com.microblink.core.IdGenerator
import com.microblink.core.Timberland
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

@Keep
internal class WorkerStoreImpl(
    private val context: Context,
    private val preferences: SecureStorage,
    private val name: String,
    private val encrypted: Boolean = true,
    coroutineScope: CoroutineScope = Scopes.applicationScope
) : WorkerStore {

    /**
     * Opening starts at construction and overlaps other work. If it fails, every await rethrows
     * that error, and each method's catch handles it.
     */
    private val sharedPreferences = coroutineScope.async(Dispatchers.IO) {
        preferences.storage(context.applicationContext, name, encrypted)
    }

    override suspend fun data(key: String?): String? {
        return withContext(Dispatchers.IO) {
            try {
                val shared = sharedPreferences.await()
                shared.getString(key, null)
            } catch (throwable: Throwable) {
                Timberland.e(throwable)
                null
            }
        }
    }

    override suspend fun delete(key: String?) = withContext(Dispatchers.IO) {
        try {
            // commit = true writes synchronously, so the removal is persisted before this suspend
            // call returns.
            sharedPreferences.await().edit(commit = true) {
                remove(key)
            }
        } catch (throwable: Throwable) {
            Timberland.e(throwable)
        }
    }

    override suspend fun store(data: Any): String? {
        return withContext(Dispatchers.IO) {
            try {
                // If Gson yields null, nothing is stored and null is returned.
                val json = SerializationUtils.gson.toJson(data) ?: return@withContext null

                // A freshly generated id is used as the key under which the JSON is stored.
                val key = IdGenerator().id()

                sharedPreferences.await().edit(commit = true) {
                    putString(key, json)
                }

                key
            } catch (ex: Throwable) {
                Timberland.e(ex)
                null
            }
        }
    }


}
