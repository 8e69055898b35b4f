/*
 * Declares a hook that may replace a computed type for a given class id; Identity returns the
 * computed type unchanged.
 */
package resolution

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.types.SimpleType

public interface TypeEnhancer {
    public fun enhanceType(classId: ClassId, computedType: SimpleType): SimpleType

    public object Identity : TypeEnhancer {
        override fun enhanceType(classId: ClassId, computedType: SimpleType): SimpleType = computedType
    }
}
