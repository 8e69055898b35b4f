/*
 * Rebuilds key strings from the odd-indexed list entries and decrypts AES text with AESCrypt,
 * taking the text either directly or from an okio Source. isValidKey checks a candidate against
 * the key joined from secondParts.
 */
package com.microblink.linking.order

import com.microblink.core.AESCrypt

import java.io.IOException
import java.security.GeneralSecurityException

import okio.Source
import okio.buffer

internal object KeyCodec {
    // Only the odd-indexed parts make up the key.
    val firstParts = listOf(
        "FIRST_KEY_FILLER_PLACEHOLDER", "FIRST_KEY_PLACEHOLDER"
    )

    val secondParts = listOf(
        "SECOND_KEY_FILLER_PLACEHOLDER", "SECOND_KEY_PLACEHOLDER"
    )

    fun isValidKey(key: String): Boolean = key == joinSecondParts()

    fun joinSecondParts(): String = buildString {
        // With two entries, only index 1 is appended, so the key is the second entry alone.
        secondParts.forEachIndexed { idx, part ->
            if (idx % 2 == 1) append(part)
        }
    }

    fun joinFirstParts(): String = buildString {
        firstParts.forEachIndexed { idx, part ->
            if (idx % 2 == 1) append(part)
        }
    }

    fun decryptText(source: String, key: String): String = AESCrypt.decrypt(key, source)

    @Throws(IOException::class, GeneralSecurityException::class)
    fun decryptSource(source: Source, key: String): String {
        val builder = StringBuilder()
        // Reads everything before decrypting, and use closes the buffer even when reading throws.
        source.buffer().use {
            while (!it.exhausted()) builder.append(it.readUtf8())
        }
        return AESCrypt.decrypt(key, builder.toString())
    }
}
