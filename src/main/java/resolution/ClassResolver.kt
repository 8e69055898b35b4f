/*
 * Declares class lookup by package and name: a check whether a name exists, a lookup by ClassId
 * that returns null when no class is found, and a listing of all classes in a package.
 */
package resolution

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.name.FqName

public interface ClassResolver {
    public fun containsName(packageFqName: FqName, name: Name): Boolean

    public fun findClass(classId: ClassId): ClassDescriptor?

    public fun findClassesInPackage(packageFqName: FqName): Collection<ClassDescriptor>
}
