/*
 * Turns a product index and field name into a key such as products[2][upc].
 */
package com.microblink.linking.order

internal object ProductKeyFunction : (Int, String) -> String {
    override operator fun invoke(index: Int, name: String) = "products[$index][$name]"
}
