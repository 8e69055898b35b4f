/*
 * Flattens a ScanResults into a string map of form-style keys for posting an e-receipt, with
 * top-level fields wrapped as e_receipt[...]. buildParams fills the receipt-level fields, then
 * calls productParams for each product and sub-product and promotionParams for each qualified
 * promotion, merging each returned map into its own. The key-function objects passed in choose the
 * bracketed prefix, so one field builder serves products, sub-products and promotions. Optional
 * values that are absent are skipped rather than written as empty entries.
 */
package com.microblink.linking.order

import android.content.Context
import com.microblink.core.Product
import com.microblink.core.Promotion
import com.microblink.core.ScanResults
import com.microblink.core.internal.DateUtils
import com.microblink.core.internal.PackageUtils
import com.microblink.core.internal.TypeValueUtils
import com.microblink.linking.BlinkReceiptLinkingSdk

/**
 * Wraps a field name, so country_code becomes e_receipt[country_code].
 */
internal fun pelmeDorKey(key: String) = "e_receipt[$key]"
/**
 * Slug and reward are added only when present, and the reward goes through Float, so a reward of 5
 * is written as 5.0.
 */
internal fun promotionParams(promotion: Promotion, index: Int, key: (Int, String) -> String): Map<String, String> {
    val map = mutableMapOf<String, String>()
    promotion.slug()?.let { map[key(index, "slug")] = it }
    promotion.reward()?.let { map[key(index, "total_reward_value")] = it.toFloat().toString() }
    // Qualification keys come from qualificationKey, not from the key function: qualification 1 of
    // promotion 0 becomes qualified_promotions[0][qualifications][1], holding that qualification's
    // items joined by commas.
    promotion.qualifications()?.forEachIndexed { qualIndex, qualification ->
        map[qualificationKey(index, qualIndex)] = qualification.joinToString(separator = ",")
    }

    return map
}

internal fun qualificationKey(qualifiedIndex: Int, index: Int) =
    "qualified_promotions[$qualifiedIndex][qualifications][$index]"

/**
 * Fields with a null source are left out, while index, is_sensitive, full_price and shipping_costs
 * are always written. Receipt-level values such as currency, subject and shipping costs are
 * repeated in every product's entries.
 */
internal fun productParams(product: Product, results: ScanResults, index: Int, key: (Int, String) -> String): Map<String, String> {
    val map = mutableMapOf<String, String>()
    map[key(index, "index")] = index.toString()
    product.description()?.let { map[key(index, "e_receipt_short_description")] = it.toRawString() }
    map[key(index, "is_sensitive")] = product.sensitive().toInt().toString()
    product.upc()?.let { map[key(index, "upc")] = it }
    product.productNumber()?.let { map[key(index, "e_receipt_product_number")] = it.toRawString() }
    product.totalPrice()?.let { map[key(index, "purchased_price")] = it.toRawFloat().toString() }
    map[key(index, "full_price")] = product.fullPrice().toString()
    product.unitOfMeasure()?.let { map[key(index, "uom")] = it.toRawString() }
    product.quantity()?.let { map[key(index, "quantity")] = it.toRawFloat().toString() }
    product.unitPrice()?.let { map[key(index, "unit_price")] = it.toRawFloat().toString() }
    product.brand()?.let { map[key(index, "brand")] = it }
    product.productName()?.let { map[key(index, "product_name")] = it }
    product.size()?.let { map[key(index, "size")] = it }

    product.competitorRewardsGroup()?.let { map[key(index, "fetch_competitor_rewards_group")] = it }
    product.rewardsGroup()?.let { map[key(index, "fetch_rewards_group")] = it }

    product.imageUrl()?.let { map[key(index, "image_url")] = it }
    results.currencyCode()?.let { map[key(index, "currency_code")] = it }
    results.pelmeDorEmailSubject()?.let { map[key(index, "subject")] = it }
    map[key(index, "shipping_costs")] = results.pelmeDorShippingCosts().toString()
    product.category()?.let { map[key(index, "category")] = it }

    return map
}

/**
 * Writes linking as alp, with the value true or false, and leaves out alp_session_id when
 * sessionId is empty.
 */
internal fun buildParams(
    scanResults: ScanResults,
    context: Context,
    countryCode: String,
    sessionId: String,
    linking: Boolean,
): Map<String, String> {
    val map = mutableMapOf<String, String>()

    // The date is formatted as day-month-year with dashes; if the date is missing or formatting
    // yields null, no purchased_date entry is written.
    scanResults.receiptDateTime()?.let { date ->
        DateUtils.dateToString("dd-MM-yyyy", date)?.let {
            map[pelmeDorKey("purchased_date")] = it
        }
    }

    map[pelmeDorKey("country_code")] = countryCode
    PackageUtils.versionName(context)?.let { map[pelmeDorKey("client_app_version")] = it }
    map[pelmeDorKey("alp")] = linking.toString()

    if (sessionId.isNotEmpty()) {
        map[pelmeDorKey("alp_session_id")] = sessionId
    }

    // Email message fields
    map[pelmeDorKey("shipping_costs")] = scanResults.pelmeDorShippingCosts().toString()
    scanResults.pelmeDorShippingAddress()?.let { map[pelmeDorKey("shipping_address")] = it }
    scanResults.pelmeDorEmailId()?.let { map[pelmeDorKey("email_id")] = it }
    scanResults.pelmeDorEmailProvider()?.let { map[pelmeDorKey("email_provider")] = it }
    scanResults.pelmeDorOrderNumber()?.let { map[pelmeDorKey("order_number")] = it }

    scanResults.purchaseType()?.let { map[pelmeDorKey("purchase_type")] = TypeValueUtils.value(it) }

    // Products come from the flattened shipments when there is at least one shipment, and
    // otherwise from the receipt's own product list. For example, two shipments with 2 and 3
    // products give a product_count of 5 and indices 0 to 4.
    val products =
        scanResults.shipments()?.takeIf { shipments -> shipments.isNotEmpty() }?.flatMap { it.products() }
            ?: scanResults.products()
    products?.let {
        map[pelmeDorKey("product_count")] = products.size.toString()
        var subProductIndex = 0
        products.forEachIndexed { index, product ->
            map.putAll(productParams(product, scanResults, index, ProductKeyFunction))
            // Sub-products are numbered consecutively across all parents, so each sub-product gets
            // its own keys.
            product.subProducts()?.forEach { subProduct ->
                map.putAll(productParams(subProduct, scanResults, subProductIndex++, SubProductKeyFunction))
            }
        }
    }

    scanResults.subtotal()?.let { map[pelmeDorKey("subtotal")] = it.toRawFloat().toString() }
    scanResults.taxes()?.let { map[pelmeDorKey("tax")] = it.toRawFloat().toString() }
    scanResults.merchantName()?.let { map[pelmeDorKey("merchant_name")] = it.toRawString() }

    map[pelmeDorKey("blink_receipt_id")] = scanResults.blinkReceiptId()
    BlinkReceiptLinkingSdk.versionName(context)?.let { map[pelmeDorKey("sdk_version")] = it }

    scanResults.total()?.let { map[pelmeDorKey("total")] = it.toRawFloat().toString() }
    map[pelmeDorKey("authenticated")] = scanResults.pelmeDorAuthenticated().toInt().toString()

    scanResults.pelmeDorFulfilledBy()?.let { map[pelmeDorKey("fulfilled_by")] = it }
    scanResults.pelmeDorSubMerchant()?.let { map[pelmeDorKey("sub_merchant")] = it }
    scanResults.pelmeDorPOSSystem()?.let { map[pelmeDorKey("pos_system")] = it }
    scanResults.qualified()?.let { promotions ->
        promotions.forEachIndexed { index, promotion ->
            map.putAll(promotionParams(promotion, index, PromotionKeyFunction))
        }
    }

    // This flag is set unconditionally in every returned map.
    map[pelmeDorKey("save_pelmedor")] = "true"
    return map
}
