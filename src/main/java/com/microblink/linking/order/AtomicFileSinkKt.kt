/*
 * Wraps this file in an AtomicFileSink, which starts the atomic write immediately.
 */
package com.microblink.linking.order

import androidx.core.util.AtomicFile
import java.io.IOException
import okio.Sink

@Throws(IOException::class)
fun AtomicFile.toSink(): Sink = AtomicFileSink(this)
