/*
 * Runs requests on a thread pool and reports their start and outcome to callbacks on the main
 * thread. executeWithCallback wraps each request in a RequestTask that holds only a weak link to
 * its callback, records it in a map shared by every RequestExecutor, and submits it to the pool.
 * The pool posts message 800 before a task runs and 801 after it, and handleMessage turns these
 * into sendStart, then a result or failure plus sendFinish, then removes the task from the map.
 * perform skips all of this.
 */
package request

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.internal.network.FoursquareError
import com.ixtaren.internal.network.f_2
import com.ixtaren.internal.util.FsLog
import network.ApiResponse2
import network.RequestCallback
import network.RequestOption
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ThreadPoolExecutor

class RequestExecutor {
    private val handler: Handler
    private val executor: ThreadPoolExecutor

    init {
        val maxThreads = 100
        // The handler is bound to the main looper, so handleMessage and every callback it fires
        // run on the main thread, whichever worker ran the task.
        handler = Handler(Looper.getMainLooper()) { msg -> handleMessage(this, msg) }
        // Core and maximum size are both 100, so up to 100 requests run at once and later ones
        // wait in the pool's unbounded queue.
        executor = RequestExecutor2(maxThreads, handler)
    }

    fun execute(foursquareRequest: f_2<*>) {
        executeWithCallback(foursquareRequest, null)
    }

    @androidx.annotation.WorkerThread
    fun <T : FoursquareType> perform(foursquareRequest: f_2<T>): ApiResponse2<T> {
        // This runs the request on the calling thread and skips the pool, the handler and the
        // callbacks, hence @androidx.annotation.WorkerThread.
        foursquareRequest.c()
        return foursquareRequest.call()
    }

    fun <T : FoursquareType> executeWithCallback(foursquareRequest: f_2<T>, callback: RequestCallback<T>?) {
        var requestId = UUID.randomUUID().toString()
        while (requestRunnableMap.containsKey(requestId)) {
            requestId = UUID.randomUUID().toString()
        }

        val requestOptions = RequestOption(false, "RequestExecutor:" + requestId)

        foursquareRequest.c()
        foursquareRequest.d(requestOptions.config())
        // The callback gets the same id it is later handed in sendStart, sendFinish and the calls
        // from deliver.
        callback?.setId(requestOptions.requestId)

        if (requestOptions.requestId.isNullOrEmpty()) {
            var newRequestId = UUID.randomUUID().toString()
            while (requestRunnableMap.containsKey(newRequestId)) {
                newRequestId = UUID.randomUUID().toString()
            }
            requestOptions.requestId = "RequestExecutor:" + newRequestId
        }

        // For example the key reads "request.RequestExecutor.RequestExecutor:" followed by a UUID;
        // the 801 handling removes the task by this same string.
        val key = RequestExecutor::class.java.name + "." + requestOptions.requestId

        val foursquareRequestTask = RequestTask(key, foursquareRequest)
        foursquareRequestTask.setCallbackRef(callback)
        requestRunnableMap[key] = foursquareRequestTask
        executor.execute(foursquareRequestTask)
    }

    companion object {
        private val requestRunnableMap = Collections.synchronizedMap(LinkedHashMap<String, RequestTask<*>>())

        @Suppress("UNCHECKED_CAST")
        private fun handleMessage(managerContext: RequestExecutor, msg: Message): Boolean {
            val foursquareRequestTask = msg.obj as RequestTask<FoursquareType>? ?: return false
            val messageType = msg.what
            var result = false
            when (messageType) {
                // task is about to run
                800 -> {
                    val callbackReference = foursquareRequestTask.callbackRef
                    if (callbackReference != null) {
                        val fsBaseCallback = callbackReference.get()
                        // If the callback has already been garbage collected, no start is
                        // reported.
                        fsBaseCallback?.sendStart(fsBaseCallback.id)
                    }
                    result = true
                }

                // task has finished running
                801 -> {
                    // A cancelled task gets no result or finish call, yet its message still counts
                    // as handled.
                    if (!foursquareRequestTask.isCancelled) {
                        val callbackReference = foursquareRequestTask.callbackRef
                        if (callbackReference != null) {
                            val fsBaseCallback = callbackReference.get()
                            if (fsBaseCallback != null) {
                                try {
                                    result = deliver(fsBaseCallback, foursquareRequestTask)
                                } finally {
                                    fsBaseCallback.sendFinish(fsBaseCallback.id)
                                }
                            }
                        }
                    } else {
                        result = true
                    }

                    // Removal happens on every path through 801, including when the callback is
                    // gone.
                    requestRunnableMap.remove(foursquareRequestTask.requestId)
                }
            }

            // False means no callback was reached, deliver reported a failure, or the code was
            // neither 800 nor 801.
            return result
        }

        private fun deliver(baseCallback: RequestCallback<FoursquareType>, requestTask: RequestTask<FoursquareType>): Boolean {

            try {
                // The task has already run when 801 arrives, so get returns at once; an exception
                // from the request comes out here wrapped and is caught below.
                val response = requestTask.get()
                val result = response?.response
                // A missing outer or inner response is reported as NO_RESPONSE.
                if (response != null && result != null) {
                    if (response.error != null) {
                        baseCallback.sendFail(baseCallback.id, response.error, response.errorMessage, response.response, requestTask.request)
                    } else {
                        val requestMeta = RequestCallback.RequestMeta(
                                baseCallback.id,
                                0
                        )
                        val meta = result.meta
                        val originatingRequest = requestTask.request
                        val resultRef = WeakReference(originatingRequest)
                        // A null result makes this throw, which the catch below reports as
                        // IO_EXCEPTION.
                        baseCallback.sendSuccess(result.result!!, requestMeta)
                        return true
                    }
                } else {
                    baseCallback.sendFail(baseCallback.id, FoursquareError.NO_RESPONSE, null, null, requestTask.request)
                }
            } catch (e: Exception) {
                FsLog.e("RequestExecutor", "RequestExecutor: Exception", e)
                baseCallback.sendFail(baseCallback.id, FoursquareError.IO_EXCEPTION, null, null, requestTask.request)
                // Any exception is reported as IO_EXCEPTION and returns true, while the plain
                // failure paths return false.
                return true
            }

            return false
        }
    }
}
