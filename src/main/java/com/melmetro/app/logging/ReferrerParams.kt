package com.melmetro.app.logging

// name-value pair separator; key-value pair separator
val pairSeparator = "&"
/**
 * Splitting on this keeps any further '=' as separate parts, so only the text up to the next '='
 * is returned as value.
 */
val keyValueSeparator = "="
val promoCodeParam = "promo_code"
