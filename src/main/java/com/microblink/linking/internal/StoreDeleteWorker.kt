/*
 * A background job that deletes one entry from the worker store. It uses the same "LinkedWorker"
 * name and SecureStore backing that ProductIntelWorker reads from. The key of the entry comes from
 * the work input.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.linking.BlinkReceiptLinkingSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StoreDeleteWorker(private val context: Context, private val parameters: WorkerParameters) : CoroutineWorker(context, parameters) {

    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.IO) {
                // With no key there is nothing to delete, so the job fails without a retry.
                val key = parameters.inputData.getString("WorkerStoreKey") ?: return@withContext Result.failure()
                WorkerStoreImpl(context.applicationContext, SecureStore(BlinkReceiptLinkingSdk.sdk),"LinkedWorker")
                    .apply {
                        delete(key)
                    }
                Result.success() ?: Result.failure()
            }
        } catch (t: Throwable) {
            // Any exception, such as a failure to open the store, is retried later. Unlike
            // ProductIntelWorker, nothing is logged.
            Result.retry()
        }
    }

    companion object
}
