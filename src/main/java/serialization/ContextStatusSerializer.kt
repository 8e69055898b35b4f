/*
 * Static entry point for status JSON; @Keep stops shrinking from removing it.
 */
package serialization

import androidx.annotation.Keep

internal object ContextStatusSerializer {

    @JvmStatic
    @Keep
    fun serialize(status: ContextStatus): String = status.toJson()
}
