package resolution

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.c_2
import kotlin.reflect.jvm.internal.impl.descriptors.s0_2
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.d0_2

/**
 * Supplies extra members, nested classifiers and supertypes for a class, keyed by its descriptor.
 */
public interface ClassMembersProvider {
    public fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<s0_2>

    public fun getMemberNames(classDescriptor: ClassDescriptor): Collection<Name>

    public fun getNestedClassifiers(classDescriptor: ClassDescriptor): Collection<c_2>

    public fun getSupertypes(classDescriptor: ClassDescriptor): Collection<d0_2>

    /**
     * Adds nothing to any class; use it where no extra members are needed.
     */
    public object Empty : ClassMembersProvider {
        override fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<s0_2> = emptyList()

        override fun getMemberNames(classDescriptor: ClassDescriptor): Collection<Name> = emptyList()

        override fun getNestedClassifiers(classDescriptor: ClassDescriptor): Collection<c_2> = emptyList()

        override fun getSupertypes(classDescriptor: ClassDescriptor): Collection<d0_2> = emptyList()
    }
}
