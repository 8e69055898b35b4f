/*
 * Shared default request and result codes, both negative integers.
 */
package com.melmetro.common

object CommonConstants {
    const val DEFAULT_REQUEST_CODE = -58
    const val DEFAULT_RESULT_CODE = -888
}
