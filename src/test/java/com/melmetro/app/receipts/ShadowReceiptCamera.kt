package com.melmetro.app.receipts

import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera

/**
 * Plays the device camera for a paper receipt scan: Robolectric's camera plus the picture itself. A picture asked for
 * (takePicture) waits for the test to hand in the JPEG the camera would deliver ([deliver]); auto-focus settles at once.
 */
@Implements(Camera::class)
class ShadowReceiptCamera : ShadowCamera() {

    @Implementation
    protected fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?,
                              postview: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        pending = jpeg
    }

    @Implementation
    override fun autoFocus(cb: Camera.AutoFocusCallback?) {
        cb?.onAutoFocus(true, null)
    }

    companion object {
        private var pending: Camera.PictureCallback? = null

        /** True while the app waits for a picture. */
        fun isTakingPicture(): Boolean = pending != null

        /** Hands in the picture the camera took (JPEG bytes), as the device does. */
        fun deliver(jpeg: ByteArray) {
            val callback = pending ?: throw AssertionError("no picture was asked for")
            pending = null
            callback.onPictureTaken(jpeg, null)
        }
    }
}
