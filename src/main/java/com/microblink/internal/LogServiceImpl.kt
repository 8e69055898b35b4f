/*
 * LogServiceImpl posts each LinuxMessage through a LogServiceRemote created on every call from
 * ServiceGenerator's shared instance. It flattens the message into form fields in declaration
 * order and returns the server's response string.
 */
package com.microblink.internal

import com.microblink.core.Timberland
import com.microblink.core.internal.services.ServiceGenerator
import java.util.concurrent.CancellationException

internal class LogServiceImpl : LogService {
	
    /**
     * Throws only on cancellation: any failure, including network or parsing errors, is logged and turned into
     * null.
     */
    override suspend fun linux(message: LinuxMessage): String? =
        try {
            Timberland.d("posting linux log ${message.blinkReceiptId}")
            ServiceGenerator.getInstance().createService(LogServiceRemote::class.java).linux(
                message.blinkReceiptId,
                message.request,
                message.response,
                message.statusCode,
                message.duration,
                message.frameIdx,
                message.fileSize
            )
        } catch (t: Throwable) {
            // Rethrowing lets coroutine cancellation propagate; swallowing it would let a
            // cancelled caller resume with null.
            if (t is CancellationException) throw t
            Timberland.e(t)
            null
        }
}
