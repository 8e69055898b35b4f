/*
 * Static, shrink-kept entry point that returns a Direction's string form.
 */
package serialization

import com.belritra.datacapture.core.common.Direction
import androidx.annotation.Keep

internal object DirectionSerializer {

    @JvmStatic
    @Keep
    fun serialize(direction: Direction) = direction.toDirectionString()
}
