package com.belritra.datacapture.core

import com.belritra.datacapture.core.internal.module.serialization.NativeEnumSerializer
import com.belritra.datacapture.core.internal.module.source.NativeFocusStrategy
import androidx.annotation.Keep

/**
 * Keep so native code can get the string form of a focus strategy.
 */
@Keep
fun serialize(focusStrategy: NativeFocusStrategy): String =
    NativeEnumSerializer.focusStrategyToString(focusStrategy)
