package resolution

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.types.j0_2

public interface TypeEnhancer {
    public fun enhanceType(classId: ClassId, computedType: j0_2): j0_2

    public object Identity : TypeEnhancer {
        /**
         * Returns the computed type unchanged; classId is ignored.
         */
        override fun enhanceType(classId: ClassId, computedType: j0_2): j0_2 = computedType
    }
}
