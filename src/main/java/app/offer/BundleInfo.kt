/*
 * Plain holder for the offer fields a bundle view shows.
 */
package app.offer

data class BundleInfo(
    val offerBundleId: String? = null,
    val bonusReceiptKicks: Int?,
    val footerText: String? = "",
    val mainImageUrl: String? = ""
)
