package com.microblink.linking.order

import com.microblink.core.FloatType
import com.microblink.core.StringType
import com.microblink.core.internal.TypeValueUtils.value
import com.microblink.core.internal.TypeValueUtils.valueOf

/**
 * Converts current string value to StringType and sets confidence to 100%
 */
internal fun String.toStringType() = this.takeUnless { it.isEmpty() }?.let { valueOf(this, 100f) }

/**
 * Converts current float value to FloatType and sets confidence to 100%
 */
internal fun Float.toFloatType(): FloatType = valueOf(this, 100f)

/**
 * Extracts associated value from StringType.
 */
internal fun StringType.toRawString(): String = value(this)

/**
 * Extracts associated value from FloatType.
 */
internal fun FloatType.toRawFloat(): Float = value(this)
