package com.belritra.datacapture.core.internal.module.https

/**
 * Stand-in for the capture engine's HTTPS session (the engine is a native library that is not
 * available here): whether its tasks run on the caller's thread, and the delegate told when a
 * task completes.
 */
open class HttpsSession(
    private val synchronous: Boolean,
    private val delegate: NativeHttpsSessionDelegate?,
) {
    fun isSynchronous(): Boolean = synchronous

    fun getDelegate(): NativeHttpsSessionDelegate? = delegate
}

/** Stand-in for the engine's session delegate. */
interface NativeHttpsSessionDelegate {
    fun didComplete(session: HttpsSession, task: NativeHttpsTask)
}
