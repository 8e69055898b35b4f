package resolution

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.s0_2

public interface FunctionFilter {
    public fun accept(classDescriptor: ClassDescriptor, functionDescriptor: s0_2): Boolean

    public object AcceptAll : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: s0_2): Boolean = true
    }

    /**
     * The class descriptor is ignored; the decision rests only on the function's annotations.
     */
    public object ExcludePlatformDependent : FunctionFilter {
        /**
         * Accepts the function only when v1 is false for PLATFORM_DEPENDENT.
         */
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: s0_2): Boolean =
            !functionDescriptor.annotations.v1(PLATFORM_DEPENDENT)
    }
}
