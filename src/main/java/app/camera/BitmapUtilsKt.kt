package app.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import com.melrario.camera.sensorManager.ScreenRotation

/**
 * Extension for the [Bitmap].
 *
 * Create new bitmap and rotate it based on the [screenRotation] value.
 *
 * @receiver Bitmap.
 * @param screenRotation provides the rotation used for processing.
 * @return null when the receiver is null or empty, otherwise the rotated copy.
 */
internal fun Bitmap?.rotateBitmap(screenRotation: ScreenRotation): Bitmap? {
    // Covers both a null receiver and a zero-byte bitmap, so the non-null assertion below cannot
    // fail.
    if (isEmptyBitmap()) return null

    // Always returns a new bitmap; the receiver is left unchanged and filtering is enabled for the
    // rotation.
    return Bitmap.createBitmap(
        this!!,
        0,
        0,
        this.width,
        this.height,
        Matrix().apply { postRotate(screenRotation.fixedRotationForProcessing) },
        true,
    )
}

/**
 * Extension for the [Bitmap].
 *
 * @receiver Bitmap.
 * @return true if the receiver is null or the byteCount is zero
 *         unless return false.
 */
internal fun Bitmap?.isEmptyBitmap(): Boolean = this == null || byteCount == 0
