/*
 * Contract: a cache key and a suspending, size-aware bitmap transform.
 */
package imagetransform

import android.graphics.Bitmap
import coil.size.Size

interface Transformation {

    fun cacheKey(): String

    suspend fun transform(input: Bitmap, size: Size): Bitmap
}
