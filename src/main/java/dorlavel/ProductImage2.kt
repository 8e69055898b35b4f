/*
 * Holds one product image URL; toString labels it as ProductImage.
 */
package dorlavel

data class ProductImage2(
    val url: String
) {
    override fun toString(): String = "ProductImage(url=$url)"
}
