/*
 * Declares lookups that, for a given class descriptor, supply functions by name, member names,
 * nested classifiers and supertypes. Empty answers every query with an empty list, so using it
 * contributes no functions, names, classifiers or supertypes.
 */
package resolution

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

public interface ClassMembersProvider {
    public fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor>

    public fun getMemberNames(classDescriptor: ClassDescriptor): Collection<Name>

    public fun getNestedClassifiers(classDescriptor: ClassDescriptor): Collection<ClassDescriptor>

    public fun getSupertypes(classDescriptor: ClassDescriptor): Collection<KotlinType>

    public object Empty : ClassMembersProvider {
        override fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor> = emptyList()

        override fun getMemberNames(classDescriptor: ClassDescriptor): Collection<Name> = emptyList()

        override fun getNestedClassifiers(classDescriptor: ClassDescriptor): Collection<ClassDescriptor> = emptyList()

        override fun getSupertypes(classDescriptor: ClassDescriptor): Collection<KotlinType> = emptyList()
    }
}
