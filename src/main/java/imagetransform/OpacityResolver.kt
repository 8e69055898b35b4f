/*
 * Contract for deriving a PixelOpacity result from a Canvas.
 */
package imagetransform

import android.graphics.Canvas
import coil.transform.PixelOpacity

interface OpacityResolver {

    fun resolveOpacity(canvas: Canvas): PixelOpacity
}
