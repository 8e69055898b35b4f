package com.belritra.datacapture.core.internal.module.data

import com.belritra.datacapture.core.common.buffer.EncodingRange

/**
 * Stand-in for the capture engine's data decoding hook: turns the raw bytes of a code into text,
 * given the encodings of its byte ranges; null when they cannot be decoded.
 */
abstract class NativeDataDecoding {
    abstract fun decode(rawData: ByteArray, dataEncoding: ArrayList<EncodingRange>): String?
}
