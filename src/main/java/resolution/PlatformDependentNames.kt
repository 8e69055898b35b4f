package resolution

import kotlin.reflect.jvm.internal.impl.name.c_2

/**
 * Fully qualified annotation name checked by ExcludePlatformDependent; must match exactly.
 */
val PLATFORM_DEPENDENT: c_2 =
    c_2("kotlin.internal.PlatformDependent")
