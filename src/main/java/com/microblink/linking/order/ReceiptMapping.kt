/*
 * Converts parsed order data (orders, products, coupons, payments, shipments, promotions and
 * additional lines) into the core ScanResults model, and turns order products into LookupSearch
 * queries. Searches built by toLookupSearches carry each product's list index as their line.
 * Results keyed by that index come back as the map given to toScanResults, which passes it through
 * toProducts to toProduct, where data[line] picks the result for that position. Matching therefore
 * depends on products keeping the same order in both calls. Nullable order fields are wrapped as
 * StringType or FloatType values, missing flags default to false and missing numbers to sentinels
 * such as -1.
 */
package com.microblink.linking.order

import com.microblink.core.AdditionalLine
import com.microblink.core.Coupon
import com.microblink.core.CouponType
import com.microblink.core.DateTime
import com.microblink.core.IdGenerator
import com.microblink.core.PaymentMethod
import com.microblink.core.Product
import com.microblink.core.Promotion
import com.microblink.core.Retailer
import com.microblink.core.ScanResults
import com.microblink.core.Shipment
import com.microblink.core.StringType
import com.microblink.core.internal.TypeValueUtils
import com.microblink.core.internal.services.LookupSearch
import com.microblink.core.internal.services.ProductIntelResult
import java.math.BigDecimal
import java.util.Locale

/**
 * Builds one ScanResults through the builder, and a new IdGenerator supplies blinkReceiptId on
 * each call. A null lookupResults becomes an empty map before product conversion, so no product
 * gets lookup data. A null retailerId gives Retailer.UNKNOWN; otherwise it is converted to Int and
 * resolved by banner id.
 */
fun Order.toScanResults(
    lookupResults: Map<Int, ProductIntelResult>? = mapOf()
): ScanResults {
    // The date and time are converted once, and the same pair feeds receiptDate, receiptTime and
    // the combined receiptDateTime.
    return (receiptDate?.toStringType() to receiptTime?.toStringType()).let { (receiptDate, receiptTime) ->
        ScanResults.newBuilder()
            .blinkReceiptId(IdGenerator().id())
            .pelmeDorAdditionalFees(pelmeDorAdditionalFees)
            .paymentTransactionId(paymentTransactionId?.toStringType())
            .paymentTerminalId(paymentTerminalId?.toStringType())
            .pelmeDorComponentEmails(pelmeDorComponentEmails?.toScanResultList())
            .extendedFields(extendedFields)
            .merchantSources(merchantSources)
            .qualifiedPromotions(qualifiedPromotions?.toPromotions())
            .unQualifiedPromotions(unqualifiedPromotions?.toPromotions())
            .loyaltyProgram(loyaltyProgram ?: false)
            .channel(channel?.toStringType())
            .shipments(shipments?.toShipments())
            .taxId(taxId?.toStringType())
            .longTransactionId(longTransactionId?.toStringType())
            .subtotalMatches(subtotalMatches ?: false)
            .currencyCode(currencyCode)
            .duplicate(duplicate ?: false)
            .fraudulent(fraudulent ?: false)
            .duplicateBlinkReceiptIds(duplicateBlinkReceiptIds)
            .pelmeDorOrderStatus(pelmeDorOrderStatus)
            .pelmeDorRawHtml(pelmeDorRawHTML)
            .pelmeDorEmailProvider(pelmeDorEmailProvider)
            .pelmeDorMerchantEmail(pelmeDorMerchantEmail)
            .pelmeDorFulfilledBy(pelmeDorFulfilledBy)
            .pelmeDorEmailSubject(pelmeDorEmailSubject)
            .pelmeDorPOSSystem(pelmeDorPOSSystem)
            .pelmeDorAuthenticated(pelmeDorAuthenticated ?: false)
            .pelmeDorShippingCosts(pelmeDorShippingCosts ?: -1f)
            .pelmeDorEmailId(pelmeDorEmailId)
            .mallName(mallName?.toStringType())
            .cashierId(cashierId?.toStringType())
            .merchantMatchGuess(merchantGuess?.toStringType())
            .clientMerchantName(clientMerchantName)
            .retailerId(
                retailerId?.let { Retailer.fromBannerId(it.toInt()) }
                    ?: Retailer.UNKNOWN
            )
            .last4Digits(last4CC?.toStringType())
            .receiptDate(receiptDate)
            .purchaseType(pelmeDorPurchaseType?.let { TypeValueUtils.valueOf(it) })
            .barcode(barcode)
            .receiptTime(receiptTime)
            .pelmeDorSubMerchant(pelmeDorSubMerchant)
            .products(products?.toProducts(lookupResults ?: mapOf()))
            .coupons(coupons?.toCoupons())
            .paymentMethods(paymentMethods?.toPaymentMethods())
            .receiptDateTime(DateTime().date(receiptDate).time(receiptTime).dateTime())
            .registerId(registerId?.toStringType())
            .pelmeDorOrderNumber(pelmeDorOrderNumber)
            .storeAddress(storeAddress?.toStringType())
            .storeCity(storeCity?.toStringType())
            .storeState(storeState?.toStringType())
            .storeZip(storeZip?.toStringType())
            .storePhone(storePhone?.toStringType())
            .storeNumber(storeNumber?.toStringType())
            .total(total?.toFloatType())
            .subTotal(subtotal?.toFloatType())
            .taxes(taxes?.toFloatType())
            .merchantName(merchantName?.toStringType())
            .transactionId(transactionId?.toStringType())
            .build()
    }
}

/**
 * Every order gets the same lookup map. Its keys are product indexes, so index 0 would match the
 * first product of each order in the list.
 */
fun List<Order>.toScanResultList(
    lookupResults: Map<Int, ProductIntelResult>? = mapOf()
) = map { orderScanResult ->
    orderScanResult.toScanResults(lookupResults)
}

fun List<OrderCoupon>.toCoupons() = map { orderCoupon ->
    orderCoupon.toCoupon()
}

/**
 * The type is upper-cased with Locale.US, so "sc" and "SC" both give STORE and "mc" gives MFGR;
 * null or any other code gives UNKNOWN.
 */
fun OrderCoupon.toCoupon() =
    Coupon(
        when (type?.uppercase(Locale.US)) {
            "SC" -> CouponType.STORE
            "MC" -> CouponType.MFGR
            else -> CouponType.UNKNOWN
        },
        amount?.toFloatType(),
        sku?.toStringType(),
        description?.toStringType(),
    )

fun List<OrderPayment>.toPaymentMethods() = map { orderPayment ->
    orderPayment.toPaymentMethod()
}

/**
 * Arguments are positional: method, card type, card issuer, then amount, each null-safe.
 */
fun OrderPayment.toPaymentMethod() = PaymentMethod(
    method?.toStringType(),
    cardType?.toStringType(),
    cardIssuer?.toStringType(),
    amount?.toFloatType()
)

/**
 * The mapIndexed index is the key into data, so the third product looks up data[2]. With the
 * default empty map every product takes the branch without lookup data.
 */
fun List<OrderProduct>.toProducts(data: Map<Int, ProductIntelResult> = mapOf()): List<Product> = mapIndexed { i, orderProduct ->
    orderProduct.toProduct(i, data)
}

fun List<OrderPromotion>.toPromotions() = map { it.toPromotion() }

/**
 * Each shipment converts independently; list order is kept.
 */
fun List<OrderShipment>.toShipments(): List<Shipment> = map { it.toShipment() }

fun OrderShipment.toShipment(): Shipment {
    // Shipment products are converted without lookup data, and a null product list becomes an
    // empty list.
    return Shipment.newBuilder()
        .status(status)
        .products(products?.toProducts() ?: listOf())
        .build()
}

/**
 * When data has an entry for this line, lookup values are merged with the order values. Otherwise
 * the product is built from order fields alone, with rewards groups set to null. Sub-products and
 * possible products never receive lookup data. In both branches line is set to -1, not the index
 * used for the lookup.
 */
fun OrderProduct.toProduct(line: Int, data: Map<Int, ProductIntelResult>): Product =
    data[line]?.let { productIntelData ->
        val product = productIntelData.product()
        // The order's own number wins. The lookup's fuzzyRpn is used only when the order number is
        // null and the lookup product is non-null. For example, a null number with a product and
        // fuzzyRpn 123 gives 123. If the lookup product or fuzzyRpn is missing, the result is
        // null.
        val productNumber = this.productNumber?.toStringType()
            ?: product?.let { productIntelData.fuzzyRpn()?.toStringType() }
            ?: this.productNumber?.toStringType()
        // Same precedence as the product number, using fuzzyRsd. The order description stays
        // first, and the fuzzy description is used only when that is null and a lookup product
        // exists.
        val productDescription = this.productDescription?.toStringType()
            ?: product?.let {
                productIntelData.fuzzyRsd()?.toStringType()
                    ?: this.productDescription?.toStringType()
            }
            ?: this.productDescription?.toStringType()

        // For name, brand, category, size, upc and image URL, the lookup product's value is used
        // first, with the order value as fallback. Rewards groups come only from the lookup
        // product. The final probability and sensitive calls read only the lookup product, giving
        // -1.0 and false when it is null.
        Product.newBuilder()
            .skuPrefix(productNumberPrefix?.toStringType())
            .skuPostfix(productNumberPostfix?.toStringType())
            .descriptionPostfix(productDescriptionPostfix?.toStringType())
            .descriptionPrefix(productDescriptionPrefix?.toStringType())
            .additionalLines(additionalLines?.toAdditionalLines())
            .subProducts(subProducts?.toProducts())
            .possibleProducts(possibleProducts?.toProducts())
            .sector(sector)
            .attributes(attributes)
            .sensitive(sensitive ?: false)
            .probability(probability?.toDouble() ?: -1.0)
            .itemType(itemType)
            .subCategory(subCategory)
            .majorCategory(majorCategory)
            .department(department)
            .fuelType(fuelType)
            .voided(voided ?: false)
            .priceAfterCoupons(priceAfterCoupons?.toFloatType())
            .extendedFields(extendedFields)
            .category(category)
            .productNumber(productNumber)
            .description(productDescription)
            .quantity(quantity?.toFloatType())
            .unitPrice(unitPrice?.toFloatType())
            .unitOfMeasure(unitOfMeasure?.toStringType())
            .totalPrice(totalPrice?.toFloatType())
            .fullPrice(fullPrice ?: 0f)
            .line(-1)
            .productName(product?.productName() ?: this.productName)
            .brand(product?.brand() ?: this.brand)
            .category(product?.category() ?: this.category)
            .size(product?.size() ?: this.size)
            .rewardsGroup(product?.rewardsGroup())
            .competitorRewardsGroup(product?.competitorRewardsGroup())
            .upc(product?.upc() ?: this.upc)
            .imageUrl(product?.imageUrl() ?: this.imgUrl)
            .shippingStatus(shippingStatus)
            .probability(product?.probability()?.toDouble() ?: -1.0)
            .sensitive(product?.sensitive() ?: false)
            .build()
    }
        ?: Product.newBuilder()
            .skuPrefix(productNumberPrefix?.toStringType())
            .skuPostfix(productNumberPostfix?.toStringType())
            .descriptionPostfix(productDescriptionPostfix?.toStringType())
            .descriptionPrefix(productDescriptionPrefix?.toStringType())
            .additionalLines(additionalLines?.toAdditionalLines())
            .subProducts(subProducts?.toProducts())
            .possibleProducts(possibleProducts?.toProducts())
            .sensitive(sensitive ?: false)
            .sector(
                sector
            )
            .attributes(attributes)
            .probability(probability?.toDouble() ?: -1.0)
            .itemType(itemType)
            .subCategory(subCategory)
            .majorCategory(majorCategory)
            .voided(voided ?: false)
            .priceAfterCoupons(priceAfterCoupons?.toFloatType())
            .department(department)
            .fuelType(fuelType)
            .extendedFields(extendedFields)
            .category(category)
            .productNumber(productNumber?.toStringType())
            .description(productDescription?.toStringType())
            .quantity(quantity?.toFloatType())
            .unitPrice(unitPrice?.toFloatType())
            .unitOfMeasure(unitOfMeasure?.toStringType())
            .totalPrice(totalPrice?.toFloatType())
            .fullPrice(fullPrice ?: 0f)
            .line(-1)
            .productName(productName)
            .brand(brand)
            .category(category)
            .size(size)
            .rewardsGroup(null)
            .competitorRewardsGroup(null)
            .upc(upc)
            .imageUrl(imgUrl)
            .shippingStatus(shippingStatus)
            .probability(probability?.toDouble() ?: -1.0)
            .sensitive(sensitive ?: false)
            .build()

fun List<OrderAdditionalLine>.toAdditionalLines() = map { it.toAdditionalLine() }

/**
 * A null type or text becomes StringType.EMPTY, and a missing line number becomes -1.
 */
fun OrderAdditionalLine.toAdditionalLine() =
    AdditionalLine(
        type?.toStringType() ?: StringType.EMPTY,
        text?.toStringType() ?: StringType.EMPTY,
        lineNumber ?: -1
    )

fun OrderPromotion.toPromotion(): Promotion {
    // A null id becomes -1L and a null errorCode becomes -1. The reward is converted through its
    // printed form, so 0.1 becomes BigDecimal 0.1 rather than the binary expansion of a double.
    // Null related product indexes give an empty qualification list.
    return Promotion(
        id ?: -1L,
        slug,
        reward?.let { BigDecimal("$it") },
        rewardCurrency,
        errorCode ?: -1,
        errorMessage,
    ).qualification(relatedProductIndexes ?: emptyList())
}

/**
 * The index i becomes the search line, the same key that toProducts uses to find each result.
 */
fun List<OrderProduct>.toLookupSearches() = mapIndexed { i, orderProduct -> orderProduct.toLookupSearch(i) }

/**
 * Missing unitPrice and fullPrice are sent as 0f. Description and product number are passed
 * through as they are, nulls included.
 */
fun OrderProduct.toLookupSearch(line: Int) =
    LookupSearch
        .newBuilder()
        .description(productDescription)
        .productNumber(productNumber)
        .unitPrice(unitPrice ?: 0f)
        .line(line)
        .fullPrice(fullPrice ?: 0f)
        // a positive quantity with a fractional part is treated as a weighed item
        .hasWeight(
            quantity?.run {
                // Zero or negative quantities are never treated as weighed, and a null quantity
                // also yields false through the elvis.
                if (quantity <= 0f) {
                    false
                } else {
                    // Scaling by 1000 moves three decimal places into the integer part before the
                    // remainder check.
                    val kg = quantity * 1000f
                    // A nonzero remainder means a fractional part: 2.5 gives 2500, remainder 500,
                    // so true; 3.0 gives 3000, remainder 0, so false.
                    kg % 1000 != 0f
                }
            } ?: false
        ).build()
