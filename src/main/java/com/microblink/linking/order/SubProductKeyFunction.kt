/*
 * Turns an index and field name into a sub-product key nested under products with a subproducts
 * segment.
 */
package com.microblink.linking.order

internal object SubProductKeyFunction : (Int, String) -> String {
    override operator fun invoke(index: Int, name: String) = "products[$index][subproducts][$index][$name]"
}
