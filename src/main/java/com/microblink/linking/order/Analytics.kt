/*
 * Holds one analytics record; only uuid is required, and every other field may be null.
 */
package com.microblink.linking.order

data class Analytics(
    val message: String?,
    val retailerId: Int?,
    val url: String?,
    val type: Int?,
    val pageNumber: Int?,
    val html: String?,
    val uuid: String,
)
