/*
 * Extension functions on OfferDetails decide whether the video offer and the shelf scan offer are
 * still visible, and copy the bundle fields into a BundleInfo.
 */
package app.offer

import numbers.isPositive
import offer.OfferDetails

public fun OfferDetails.isPrimaryOfferVisible(): Boolean {
  // A null completion flag counts as not completed, so the offer stays visible until the flag is
  // true.
  return (videoKicks.isPositive() && programmaticVideoCompleted != true)
}

public fun OfferDetails.isSecondaryOfferVisible(): Boolean {
  return (shelfImageRecScanKicks.isPositive() && shelfImageRecScanCompleted != true)
}

public fun OfferDetails.toBundleInfo(): BundleInfo = BundleInfo(
  offerBundleId = offerBundleId,
  bonusReceiptKicks = bonusReceiptKicks,
  footerText = footerText,
  mainImageUrl = mainImageUrl,
)
