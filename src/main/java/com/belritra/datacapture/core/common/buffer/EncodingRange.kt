package com.belritra.datacapture.core.common.buffer

/** The character encoding (IANA name) of the bytes from [startIndex] up to [endIndex] of a code's data. */
data class EncodingRange(val ianaName: String, val startIndex: Int, val endIndex: Int)
