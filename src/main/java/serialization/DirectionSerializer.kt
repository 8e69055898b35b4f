package serialization

import com.belritra.datacapture.core.common.Direction
import interop.Exposed

internal object DirectionSerializer {

    @JvmStatic
    @Exposed
    fun serialize(direction: Direction) = direction.toDirectionString()
}
