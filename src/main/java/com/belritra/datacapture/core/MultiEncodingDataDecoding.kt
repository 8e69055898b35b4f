/*
 * Decodes a byte array whose ranges each name their own charset, appending every range's text into
 * one shared character buffer. It returns null on any decoding error or exception.
 */
package com.belritra.datacapture.core

import com.belritra.datacapture.core.common.buffer.EncodingRange
import com.belritra.datacapture.core.internal.module.data.NativeDataDecoding
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset

internal class MultiEncodingDataDecoding : NativeDataDecoding() {
    companion object {
        // Output buffer capacity, in characters per input byte.
        private const val MAX_BYTES_PER_CHARACTER = 4
    }

    override fun decode(
        rawData: ByteArray,
        dataEncoding: ArrayList<EncodingRange>
    ): String? {
        // Empty data may come with no ranges; non-empty data without ranges throws
        // IllegalArgumentException.
        require(rawData.isEmpty() || dataEncoding.isNotEmpty())

        // Sized to four characters per input byte, e.g. 10 bytes give room for 40 characters.
        val outBuffer = CharBuffer.allocate(rawData.size * MAX_BYTES_PER_CHARACTER)

        // Ranges are decoded in list order, each over bytes from startIndex up to but not
        // including endIndex, and each appends after the previous text.
        dataEncoding.forEach { encoding ->
            val byteBuffer = ByteBuffer.wrap(
                rawData,
                encoding.startIndex,
                encoding.endIndex - encoding.startIndex
            )

            try {
                val result = Charset.forName(encoding.ianaName)
                    .newDecoder()
                    .decode(byteBuffer, outBuffer, true)
                // Malformed or unmappable input in any range discards everything decoded so far.
                if (result.isError) {
                    return null
                }
            } catch (e: Exception) {
                return null
            }
        }

        // Only the characters written so far are used, not the whole buffer capacity.
        return String(outBuffer.array(), 0, outBuffer.position())
    }
}
