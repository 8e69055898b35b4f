/*
 * A background job that loads a stored log payload by key and sends it through the request sender.
 * The key comes from the work input. The payload comes from the "LinkedWorker" worker store backed
 * by SecureStore. It is parsed from JSON into a string map before sending.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.reflect.TypeToken
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.order.LogServiceImpl2
import com.microblink.linking.order.RequestSender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProductIntelWorker(private val context: Context, private val parameters: WorkerParameters) : CoroutineWorker(context, parameters) {

    init {
        // The native library is loaded at construction, before doWork builds the SecureStore.
        NativeLibraryLoader.loadNativeLibrary()
    }

    private val repository: RequestSender = LogServiceImpl2(context.applicationContext)

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.IO) {
                // A missing key is a permanent failure, with no retry.
                val key = parameters.inputData.getString("ProductIntelLogKey") ?: return@withContext Result.failure()
                val store = WorkerStoreImpl(context.applicationContext, SecureStore(BlinkReceiptLinkingSdk.sdk), "LinkedWorker")
                val data = store.data(key) ?: return@withContext Result.failure()
                // The stored payload must be a JSON object whose values are all strings.
                val map: Map<String, String> = SerializationUtils.gson.fromJson<Map<String, String>>(data, object : TypeToken<Map<String, String>>() { }.type)
                // A null response from the sender counts as failure and is not retried.
                if (repository.request(map) != null) Result.success() else Result.failure()
            }
        } catch (t: Throwable) {
            // Any thrown error, including a parse or store error, is logged, and WorkManager is
            // asked to retry later.
            Timberland.e(t)
            Result.retry()
        }
    }

    companion object
}
