package com.microblink.linking.order

internal const val ERROR_CODE_NOT_FOUND = 1009

/**
 * Mapping that links re-sources error codes with our own
 */
internal fun Int?.toErrorCode() = when (this) {
    // Codes 1003, 1004 and 1008 pass through; any other code, or null, becomes another code.
    1004 -> 1004
    1008 -> 1008
    1003 -> 1003
    1007 -> ERROR_CODE_NOT_FOUND
    1021 -> 1050
    401 -> 1051

    // Everything else falls back to the not found code
    else -> ERROR_CODE_NOT_FOUND
}
