package com.microblink.linking.order

/**
 * Extension function to get int representation of boolean. true is represented as 1, false is
 * represented as 0.
 *
 * @receiver this boolean instance
 * @return the int representation
 */
internal fun Boolean.toInt() = if (this) 1 else 0
