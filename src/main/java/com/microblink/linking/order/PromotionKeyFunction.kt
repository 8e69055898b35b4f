/*
 * Turns a promotion index and field name into a key such as qualified_promotions[0][slug].
 */
package com.microblink.linking.order

internal object PromotionKeyFunction : (Int, String) -> String {
    override operator fun invoke(index: Int, name: String) = "qualified_promotions[$index][$name]"
}
