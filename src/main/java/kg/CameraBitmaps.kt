/*
 * Keeps one bitmap for each camera and zoom state of two cameras, starting from bitmaps derived
 * from the defaults object. It notifies one listener whenever a stored bitmap is replaced by a
 * different one, and getBitmap reads the four values back by camera and zoom flag.
 */
package kg

import android.graphics.Bitmap
import com.belritra.datacapture.core.s_2
import com.belritra.datacapture.core.internal.sdk.extensions.b_2
import com.belritra.datacapture.core.source.e_2
import codegen.ProxyAdapter

@ProxyAdapter
class CameraBitmaps @JvmOverloads constructor(
    val primaryCamera: e_2,
    val secondaryCamera: e_2,
    val defaults: s_2 = s_2()
) {

    var listener: BitmapChangeListener? = null

    var primaryBitmap = defaultPrimaryBitmap
		set(value) {
            // The comparison uses equals, so assigning an equal bitmap neither stores it nor
            // notifies. The field is set first, so the callback already sees the new value through
            // getBitmap.
            if (value != field) {
			    field = value
			    listener?.onBitmapChanged(primaryCamera, value, false)
            }
		}

	var primaryZoomBitmap = defaultPrimaryZoomBitmap
		set(value) {
            if (value != field) {
			    field = value
			    listener?.onBitmapChanged(primaryCamera, value, true)
            }
        }

	var secondaryBitmap = defaultSecondaryBitmap
		set(value) {
            if (value != field) {
			    field = value
			    listener?.onBitmapChanged(secondaryCamera, value, false)
            }
        }

	var secondaryZoomBitmap = defaultSecondaryZoomBitmap
		set(value) {
            if (value != field) {
			    field = value
			    listener?.onBitmapChanged(secondaryCamera, value, true)
            }
        }

    /**
     * The primary camera is checked first, so when both cameras are equal the secondary bitmaps
     * are never returned; any other camera gives null.
     */
    fun getBitmap(camera: e_2, isZoom: Boolean): Bitmap? {
		return when {
			camera == primaryCamera && !isZoom -> primaryBitmap
			camera == primaryCamera && isZoom -> primaryZoomBitmap
			camera == secondaryCamera && !isZoom -> secondaryBitmap
			camera == secondaryCamera && isZoom -> secondaryZoomBitmap
			else -> null
		}
    }

    /**
     * Recomputed from defaults on every read rather than cached.
     */
    val defaultPrimaryBitmap: Bitmap
        get() = b_2.b(defaults.a())

    val defaultPrimaryZoomBitmap: Bitmap
        get() = b_2.b(defaults.b())

    val defaultSecondaryBitmap: Bitmap
        get() = b_2.b(defaults.c())

    val defaultSecondaryZoomBitmap: Bitmap
        get() = b_2.b(defaults.d())

    interface BitmapChangeListener {

        fun onBitmapChanged(
            camera: e_2,
            bitmap: Bitmap,
            isZoom: Boolean
        )
    }
}
