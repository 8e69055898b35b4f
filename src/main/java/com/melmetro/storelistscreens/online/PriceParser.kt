/*
 * Turns a listing's purchase kick amount text into a number that price sorting compares; text
 * matching PRICE_PATTERN is read as a ratio.
 */
package com.melmetro.storelistscreens.online

import app.storelisting.VirtualStoreListing
import java.util.regex.Pattern

val PRICE_PATTERN: Pattern = Pattern.compile("^[a-zA-Z\\s]*(\\d+)\\+?[a-zA-Z\\s]*/\\\$(\\d+)\$")

// Parses either "<amount>/$<dollars>" as a ratio or a plain number; 0.0 when parsing fails
fun VirtualStoreListing.parsePrice(): Double {
  val matcher = PRICE_PATTERN.matcher(onlineStorePurchaseKickAmountText)
  val matches = matcher.matches()
  var result = 0.0
  try {
    if (matches) {
      val amount = matcher.group(1)?.toDouble() ?: 0.0
      val dollars = matcher.group(2)?.toDouble() ?: 0.0
      // For "Earn 10 points/$2" the groups are 10 and 2, so the result is 5.0.
      result = amount / dollars
    } else {
      result = onlineStorePurchaseKickAmountText.toDouble()
    }
  } catch (e: Throwable) {
  }
  return result
}
