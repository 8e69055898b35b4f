/*
 * Picks a merchant from OCR product lines by asking the product-to-merchant lookup repository and
 * keeping the single most confident banner. resolveMerchant returns null in these cases: the
 * product list is null or empty, the response is missing, the results are missing, or no candidate
 * with a banner name passes the threshold on squared probability.
 */
package com.microblink.internal.merchant.resolvers

import com.microblink.core.Timberland
import com.microblink.core.internal.CollectionUtils
import com.microblink.internal.OcrProduct
import com.microblink.internal.merchant.dto.Merchant
import com.microblink.internal.services.productmerchant.ProductMerchantLookupRepository

internal class ProductLookupMerchantResolver(
    private val products: List<OcrProduct>,
    private val productMerchantLookupRepository: ProductMerchantLookupRepository = ProductMerchantLookupRepository()
) : MerchantResolver<Merchant.ProductLookupMerchant> {

    override fun resolveMerchant(): Merchant.ProductLookupMerchant? {
        var productLookupMerchant: Merchant.ProductLookupMerchant? = null
        if (CollectionUtils.isNullOrEmpty(this.products)) {
            return null
        }
        Timberland.d("merchant detector: detect merchant using ocr products")
        val response =
            productMerchantLookupRepository.executeProductMerchantLookup(products) ?: return null
        val results = response.results() ?: return null
        val productMerchants = results.productMerchant()!!
        var bestScore = 0f
        for (productMerchant in productMerchants) {
            // Squaring raises the bar. A probability of 0.9 gives 0.81 and passes the 0.8
            // threshold, while 0.89 gives about 0.79 and is dropped.
            val score = productMerchant.probability() * productMerchant.probability()
            val bannerName = productMerchant.bannerName() ?: continue
            // The strict comparison keeps the earliest candidate when scores are equal.
            if (score < MERCHANT_CONFIDENCE_THRESHOLD || score <= bestScore) {
                continue
            }
            productLookupMerchant =
                Merchant.ProductLookupMerchant(bannerName, productMerchant.bannerId(), productMerchant.probability())
            bestScore = score
        }
        return productLookupMerchant
    }

    companion object {

        private const val MERCHANT_CONFIDENCE_THRESHOLD = 0.8f
    }
}
