package com.belritra.datacapture.core.internal.module.https

/**
 * Stand-in for the capture engine's native HTTPS task interface (the engine is a native library
 * that is not available here): one request the engine sent through an [HttpsSession].
 */
abstract class NativeHttpsTask {
    abstract fun getResponse(): NativeHttpsResponse?
    abstract fun getState(): NativeHttpsTaskState
    abstract fun getProgress(): Float
    abstract fun getRequest(): NativeHttpsRequest
    abstract fun getId(): Int
    abstract fun getError(): NativeHttpsError?
    abstract fun start()
    abstract fun cancel()
}

/** Stand-in for the engine's task states. */
enum class NativeHttpsTaskState { ACTIVE, CANCELLED, COMPLETED }

/** Stand-in for the engine's HTTPS request record. */
class NativeHttpsRequest(
    val url: String,
    val method: String,
    val headers: HashMap<String, String>,
    val body: ByteArray?,
)

/** Stand-in for the engine's HTTPS response record. */
class NativeHttpsResponse(
    val statusCode: Int,
    val headers: HashMap<String, String>,
    val body: ByteArray?,
)

/** Stand-in for the engine's HTTPS error record: that a task failed, without details. */
class NativeHttpsError
