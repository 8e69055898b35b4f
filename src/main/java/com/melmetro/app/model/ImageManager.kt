/*
 * Fetches an image through Glide as a Bitmap, suspending the coroutine until a BitmapTarget
 * resumes it with a success or a failure. It then writes that bitmap as a PNG file into a
 * subfolder of the external cache. The folder is set up when the object is first used, and
 * ensureShareDir can set it up again. getShareImageFile loads on the caller's context and writes
 * the file on the IO dispatcher.
 */
package com.melmetro.app.model

import android.content.Context
import android.graphics.Bitmap
import com.melmetro.app.application.SKApp
import com.melmetro.app.util.GlideApp
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.result2.Result2

object ImageManager {
    const val shareFolderName = "skShare"
    /**
     * Set by ensureShareDir and read by getShareImageFile to build each output path.
     */
    private var shareDir: File? = null

    init {
        ensureShareDir()
    }

    fun ensureShareDir() {
        val shareDirStr =
            SKApp.instance.applicationContext.externalCacheDir?.absolutePath + "/" + shareFolderName + "}"
        shareDir = File(shareDirStr)
        if (!shareDir!!.exists()) {
            shareDir!!.mkdir()
        }
    }

    private suspend fun loadBitmap(imageSource: String?, context: Context): Result2<Bitmap> {
        return suspendCancellableCoroutine { continuation ->
            GlideApp.with(context).asBitmap().load(imageSource).into(BitmapTarget(continuation))
        }
    }

    suspend fun getShareImageFile(imageSource: String?, context: Context): Result2<File> {
        val result = loadBitmap(imageSource, context)
        return withContext(Dispatchers.IO) {
            // A failed load leaves the bitmap null, which leads to the IOException below and so to
            // a Failure result.
            val bitmap = (result as? Result2.Success<Bitmap>)?.value
            // The failure results below are created but not returned
            if (shareDir == null) {
                Result2.Failure(Exception("ImageManager initialization Error"))
            }
            if (imageSource.isNullOrEmpty()) {
                Result2.Failure(Exception("imageSource is null"))
            }
            var out: OutputStream? = null
            try {
                if (bitmap != null) {
                    val filePat = when (shareDir) {
                        null -> ""
                        else -> shareDir?.absolutePath + File.separator + "melmetroImg" + System.currentTimeMillis() + ".png"
                    }
                    val file = File(filePat)

                    out = FileOutputStream(file)
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    Result2.Success(file)
                } else {
                    throw IOException("Could not load the image")
                }
            } catch (e: Exception) {
                Result2.Failure(e)
            } finally {
                // This runs on both success and failure; out is still null if the FileOutputStream
                // constructor threw.
                out?.close()
            }
        }
    }
}
