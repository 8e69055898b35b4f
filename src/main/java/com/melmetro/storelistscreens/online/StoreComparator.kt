/*
 * Orders store listings by the chosen SortType. Default puts featured listings first, then uses
 * case-insensitive name order. Price puts the highest parsed price first. Name sorts ascending or
 * descending.
 */
package com.melmetro.storelistscreens.online

import app.storelisting.VirtualStoreListing
import java.util.Locale

internal class StoreComparator(
  val sortBy: SortType
) : Comparator<VirtualStoreListing> {
  override fun compare(listingOne: VirtualStoreListing, listingTwo: VirtualStoreListing): Int {
    return when (sortBy) {
      SortType.SortByDefault -> {
          val featuredComparison = compareByOptionalText(listingOne, listingTwo)
          if (featuredComparison == 0) compareByName(listingOne, listingTwo) else featuredComparison
      }
      // Negating reverses the order: prices 5.0 and 2.0 compare to 1, which is negated to -1, so
      // 5.0 sorts first; unparseable text counts as 0.0.
      SortType.SortByPrice -> -listingOne.parsePrice()
          .compareTo(listingTwo.parsePrice())
      SortType.SortByNameAscending -> compareByName(listingOne, listingTwo)
      SortType.SortByNameDescending -> -compareByName(listingOne, listingTwo)
    }
  }
  fun compareByName(
    listingOne: VirtualStoreListing,
    listingTwo: VirtualStoreListing
  ): Int {
    // Lowercasing with the device's default locale makes name order ignore case, so the result can
    // differ between locales.
    val nameOne = listingOne.chainName.lowercase(Locale.getDefault())
    val nameTwo = listingTwo.chainName.lowercase(Locale.getDefault())
    return nameOne.compareTo(nameTwo)
  }
  // listings with featured-order text come first, ordered descending by that text
  fun compareByOptionalText(
    listingOne: VirtualStoreListing,
    listingTwo: VirtualStoreListing
  ): Int {
    val orderOne = listingOne.featuredOrder
    val orderTwo = listingTwo.featuredOrder
    val hasOrderOne = !orderOne.isNullOrEmpty()
    val hasOrderTwo = !orderTwo.isNullOrEmpty()
    return when {
      // Swapped operands give descending string order, so "b" precedes "a" and "9" precedes "10".
      hasOrderOne && hasOrderTwo -> orderTwo!!.compareTo(orderOne!!)
      hasOrderOne && !hasOrderTwo -> -1
      hasOrderTwo && !hasOrderOne -> 1
      else -> 0
    }
  }
}
