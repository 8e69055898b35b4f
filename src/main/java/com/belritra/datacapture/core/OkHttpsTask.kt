/*
 * Wraps one OkHttp Call as a NativeHttpsTask. execute runs the call on the caller's thread when
 * the session is synchronous, and otherwise enqueues it with this object as the callback; both
 * paths go through Firebase Performance's OkHttp wrappers. The state starts ACTIVE and moves once,
 * either to COMPLETED on a response or failure, or to CANCELLED. The state, response and error
 * fields are guarded by this object's monitor. The session delegate is notified outside that lock.
 */
package com.belritra.datacapture.core

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.belritra.datacapture.core.internal.module.https.HttpsSession
import com.belritra.datacapture.core.internal.module.https.NativeHttpsError
import com.belritra.datacapture.core.internal.module.https.NativeHttpsRequest
import com.belritra.datacapture.core.internal.module.https.NativeHttpsResponse
import com.belritra.datacapture.core.internal.module.https.NativeHttpsTask
import com.belritra.datacapture.core.internal.module.https.NativeHttpsTaskState
import java.io.IOException
import java.util.HashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OkHttpsTask constructor(
    private val session: HttpsSession,
    private val request: NativeHttpsRequest,
    private val call: Call,
    private val id: Int,
) : NativeHttpsTask(), Callback {

    private var response: NativeHttpsResponse? = null

    private var error: Throwable? = null

    private var state: NativeHttpsTaskState = NativeHttpsTaskState.ACTIVE

    @Synchronized
    override fun getResponse(): NativeHttpsResponse? = response

    @Synchronized
    override fun getState(): NativeHttpsTaskState = state

    /**
     * Progress is either 0 or 1: it reaches 1 only once the task is completed, and stays 0 while
     * active or after cancellation.
     */
    override fun getProgress(): Float =
        when (state) {
            NativeHttpsTaskState.COMPLETED -> 1f
            else -> 0f
        }

    override fun getRequest(): NativeHttpsRequest = request

    override fun getId(): Int = id

    /**
     * Only the presence of an error is reported; the returned NativeHttpsError carries nothing
     * from the exception.
     */
    @Synchronized
    override fun getError(): NativeHttpsError? = error?.let { NativeHttpsError() }

    override fun start() {
        // Work is started with execute instead.
        throw UnsupportedOperationException()
    }

    override fun cancel() {
        synchronized(this) {
            // Cancelling after completion is ignored, so a finished result is never replaced by
            // CANCELLED.
            if (state == NativeHttpsTaskState.COMPLETED)
                return

            state = NativeHttpsTaskState.CANCELLED
        }

        // Runs outside the lock; OkHttp then fails or drops the call, and onFailure ignores it
        // because the state is already CANCELLED.
        call.cancel()
    }

    fun execute() {
        if (session.isSynchronous()) {
            try {
                // A synchronous IOException goes through the same onFailure path as an
                // asynchronous one.
                onResponse(call, FirebasePerfOkHttpClient.execute(call))
            } catch (throwable: IOException) {
                onFailure(call, throwable)
            }
        } else {
            FirebasePerfOkHttpClient.enqueue(call, this)
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        synchronized(this) {
            // A cancelled task ignores late callbacks and never notifies the delegate.
            if (state == NativeHttpsTaskState.CANCELLED)
                return

            error = e
            state = NativeHttpsTaskState.COMPLETED
        }

        session.getDelegate()?.didComplete(session, this)
    }

    override fun onResponse(call: Call, response: Response) {
        synchronized(this) {
            if (state == NativeHttpsTaskState.CANCELLED) {
                // Closing releases the response body and its connection, since nothing will read
                // it.
                response.close()
                return
            }

            this.response = response.toNativeResponse()
            state = NativeHttpsTaskState.COMPLETED
        }

        // The delegate is called after the lock is released.
        session.getDelegate()?.didComplete(session, this)
    }

    private fun Response.toNativeResponse(): NativeHttpsResponse {
        // Repeated header values are joined with ", "; for example, values "1" and "2" become "1,
        // 2".
        val headers = headers
            .toMultimap()
            .map { entry -> entry.key to entry.value.joinToString(", ") }
            .toMap(mutableMapOf())

        return NativeHttpsResponse(
            code,
            HashMap(headers),
            body?.bytes()
        )
    }
}
