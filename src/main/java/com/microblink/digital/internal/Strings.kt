/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns lowercase hex.
 */
@file:JvmName("Strings")

package com.microblink.digital.internal

import okio.ByteString.Companion.encodeUtf8

internal fun String.toSha256(): String {
    return this
        .encodeUtf8()
        .sha256()
        .hex()
}
