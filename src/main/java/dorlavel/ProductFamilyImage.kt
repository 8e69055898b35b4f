/*
 * Holds two optional image strings, regular and large, which AdEntity embeds as its own columns.
 */
package dorlavel

data class ProductFamilyImage(
    val productFamilyImage: String?,
    val largeProductFamilyImage: String?,
)
