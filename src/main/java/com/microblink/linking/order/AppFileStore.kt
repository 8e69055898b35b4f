/*
 * Gives access to bundled assets and the app's private files directory through one Context.
 */
package com.microblink.linking.order

import android.content.Context
import java.io.File
import java.io.InputStream

class AppFileStore(private val context: Context) {
    fun openAsset(name: String, base: String = "microblink"): InputStream = context.assets.open("$base/$name")

    /**
     * Case-insensitive match; null when nothing matches or listing fails.
     */
    fun findFile(name: String): File? = filesDir.listFiles()?.find {
        name.equals(it.name, ignoreCase = true)
    }

    val filesDir: File
        get() = context.filesDir
}
