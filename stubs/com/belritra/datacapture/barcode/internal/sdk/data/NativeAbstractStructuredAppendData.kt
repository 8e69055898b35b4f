package com.belritra.datacapture.barcode.internal.sdk.data

import com.belritra.datacapture.core.common.buffer.EncodingRange

/**
 * Stand-in for the capture engine's native structured-append state (the engine is a native library
 * that is not available here): the segments of one barcode set seen so far, in segment order.
 */
class NativeAbstractStructuredAppendData(
    val barcodeSetId: String,
    val totalSegmentCount: Int,
    private val segments: Map<Int, ByteArray>,
    private val encodings: List<EncodingRange> = emptyList(),
) {
    val scannedSegmentCount: Int get() = segments.size

    val isComplete: Boolean get() = totalSegmentCount > 0 && segments.size == totalSegmentCount

    fun getCompleteDataRaw(): ByteArray =
        if (isComplete) segments.toSortedMap().values.fold(ByteArray(0)) { acc, b -> acc + b } else ByteArray(0)

    fun getCompleteDataUtf8String(): String? = if (isComplete) String(getCompleteDataRaw(), Charsets.UTF_8) else null

    fun getCompleteDataEncodings(): List<EncodingRange> = if (isComplete) encodings else emptyList()
}
