/*
 * Names the annotation that ExcludePlatformDependent looks for when rejecting functions.
 */
package resolution

import kotlin.reflect.jvm.internal.impl.name.FqName

val PLATFORM_DEPENDENT: FqName =
    FqName("kotlin.internal.PlatformDependent")
