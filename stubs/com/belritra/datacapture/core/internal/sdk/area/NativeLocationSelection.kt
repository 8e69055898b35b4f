package com.belritra.datacapture.core.internal.sdk.area

/**
 * Stand-in for the capture engine's native location selection handle (the engine is a native
 * library that is not available here). It is the common base of the radius and rectangular
 * selections and only records which shape it stands for.
 */
open class NativeLocationSelection internal constructor(val shape: String)
