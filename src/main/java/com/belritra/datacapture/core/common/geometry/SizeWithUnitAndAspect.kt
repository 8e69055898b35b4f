package com.belritra.datacapture.core.common.geometry

import com.belritra.datacapture.core.internal.sdk.common.geometry.NativeSizeWithUnitAndAspect

/**
 * The size of a location selection as the native side holds it: both sides, or one side and an
 * aspect ratio (the other side is then null).
 */
class SizeWithUnitAndAspect(impl: NativeSizeWithUnitAndAspect) {
    val width: FloatWithUnit? = impl.width
    val height: FloatWithUnit? = impl.height
    val aspect: Float? = impl.aspect
}
