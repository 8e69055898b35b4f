/*
 * Declares a yes-or-no test for a function within its class, plus two ready filters: AcceptAll
 * keeps every function, and ExcludePlatformDependent drops functions that carry the
 * PLATFORM_DEPENDENT annotation.
 */
package resolution

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor

public interface FunctionFilter {
    public fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean

    public object AcceptAll : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean = true
    }

    /**
     * Only the function's annotations are checked and the class descriptor is ignored, so a given
     * function gets the same answer in every class.
     */
    public object ExcludePlatformDependent : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean =
            !functionDescriptor.annotations.hasAnnotation(PLATFORM_DEPENDENT)
    }
}
