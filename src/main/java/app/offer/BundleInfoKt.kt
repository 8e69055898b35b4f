package app.offer

import numbers.isPositive

/**
 * True only for a positive video reward whose programmatic video is not yet completed; a null
 * completion flag counts as not completed.
 */
public fun OfferDetails2.isPrimaryOfferVisible(): Boolean {
  return (videoKicksValue.isPositive() && programmaticVideoCompletedValue != true)
}

/**
 * Same rule for the shelf image scan reward and its completion flag.
 */
public fun OfferDetails2.isSecondaryOfferVisible(): Boolean {
  return (shelfImageRecScanKicksValue.isPositive() && shelfImageRecScanCompletedValue != true)
}

public fun OfferDetails2.toBundleInfo(): BundleInfo = BundleInfo(
  offerBundleId = offerBundleId,
  bonusReceiptKicks = bonusReceiptKicks,
  footerText = footerText,
  mainImageUrl = mainImageUrlValue,
)
