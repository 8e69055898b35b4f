/*
 * Pairs a retailer's integer Blink identifier with its name.
 */
package com.melmetro.app.debug.blink

data class Retailer internal constructor(
  val blinkId: Int,
  val name: String,
)
