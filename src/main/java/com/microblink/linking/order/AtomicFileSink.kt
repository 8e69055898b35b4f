/*
 * Exposes an AtomicFile as an Okio Sink: bytes go to the stream opened by startWrite, and close()
 * commits them with finishWrite. Writes, flushes and close all pass through runGuarded, which
 * refuses work after termination and calls failWrite on an IOException.
 */
package com.microblink.linking.order

import androidx.core.util.AtomicFile
import java.io.FileOutputStream
import java.io.IOException
import okio.Buffer
import okio.Sink
import okio.Timeout
import okio.sink

internal class AtomicFileSink(private val atomicFile: AtomicFile) : Sink {
    /**
     * The write begins at construction, so each instance owns one pending atomic write.
     */
    val stream: FileOutputStream = atomicFile.startWrite()
    val sink: Sink = stream.sink()

    /**
     * Set after close or after a failed call; from then on runGuarded throws for every later call.
     */
    private var terminated = false

    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) = runGuarded { sink.write(source, byteCount) }

    @Throws(IOException::class)
    override fun flush() = runGuarded { sink.flush() }

    override fun timeout(): Timeout = sink.timeout()

    @Throws(IOException::class)
    override fun close() {
        runGuarded { atomicFile.finishWrite(stream) }
        terminated = true
    }

    @Throws(IOException::class)
    fun <T> runGuarded(block: () -> T): T {
        if (terminated) throw IOException("terminated")
        return try {
            block()
        } catch (e: IOException) {
            terminated = true
            atomicFile.failWrite(stream)
            throw e
        }
    }
}
