package com.microblink.internal.merchant.dto

/**
 * The sources of merchant data.
 */
enum class MerchantSource {
    /**
     * Declared order gives each source its ordinal, so reordering changes ordinal-based
     * comparisons.
     */
    LOGO,
    ABN,
    PHONE,
    CSV,
    RAW_TEXT_RETAILER,
    PRODUCT_LOOKUP_MERCHANT,
    LONG_TAIL_MERCHANT_LOOKUP
}
