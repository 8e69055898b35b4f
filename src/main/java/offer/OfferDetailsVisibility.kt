package offer

/**
 * True only for a positive video reward whose programmatic video is not yet completed; a null
 * completion flag counts as not completed.
 */
fun OfferDetails.isPrimaryOfferVisible(): Boolean =
    (videoKicks ?: 0) > 0 && programmaticVideoCompleted != true

/**
 * Same rule for the shelf image scan reward and its completion flag.
 */
fun OfferDetails.isSecondaryOfferVisible(): Boolean =
    (shelfImageRecScanKicks ?: 0) > 0 && shelfImageRecScanCompleted != true
