package com.ixtaren.api

/**
 * An exception as an SDK event reports it: its class name, message and stack frames.
 */
data class PilgrimException(
    val name: String,
    val message: String?,
    val stackTrace: List<String>
)
