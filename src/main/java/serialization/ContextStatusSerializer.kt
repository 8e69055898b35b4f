package serialization

import interop.Exposed

internal object ContextStatusSerializer {

    @JvmStatic
    @Exposed
    fun serialize(status: ContextStatus): String = status.toJson()
}
