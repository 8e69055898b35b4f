/*
 * Reduces an image to its url string and drops the DTO wrapper.
 */
package com.melmetro.network.dto.receipts

fun ProductImageDto.toProductImage(): String = this.url
