/*
 * One product line read from a receipt; name, barcode and ads may be null.
 */
package dorlavel

data class RecognizedProduct (
	val name: String?,
	val barcode: Long?,
	val associatedAds: List<String>?,
	val quantity: Int,
	val price: Float
)
