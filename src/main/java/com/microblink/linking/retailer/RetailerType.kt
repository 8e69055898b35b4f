/*
 * Enumerates the retailers the linking code supports, each tied to one ID from RetailerIds plus a
 * country code, an optional parent entry and a clearCache flag. RetailerIds finds entries by
 * scanning values() in declaration order, so the first entry with a given retailerId wins, and an
 * ID counts as supported only if some entry here carries it. Declaration order also fixes each
 * entry's ordinal.
 */
package com.microblink.linking.retailer

import com.microblink.linking.RetailerIds

/**
 * A class that will list supported retailers
 */
enum class RetailerType(
        val retailerId: Int,
        val countryCode: String = "US",
        val parent: RetailerType? = null,
        val clearCache: Boolean = false
) {
    SAFEWAY_TYPE(RetailerIds.SAFEWAY),
    ACME_MARKETS_TYPE(RetailerIds.ACME_MARKETS),
    ALBERTSONS_TYPE(RetailerIds.ALBERTSONS),
    JEWEL_OSCO_TYPE(RetailerIds.JEWEL_OSCO),
    FOOD_4_LESS_TYPE(RetailerIds.FOOD_4_LESS),
    HARRIS_TEETER_TYPE(RetailerIds.HARRIS_TEETER),
    RALPHS_TYPE(RetailerIds.RALPHS),
    FRED_MEYER_TYPE(RetailerIds.FRED_MEYER),
    VONS_TYPE(RetailerIds.VONS),
    ULTA_TYPE(RetailerIds.ULTA),
    SPROUTS_TYPE(RetailerIds.SPROUTS),
    /**
     * clearCache is true only for GAP_TYPE, WALGREENS_TYPE, SHOPRITE_TYPE, SEPHORA_TYPE and
     * BJS_WHOLESALE_TYPE; every other entry keeps false.
     */
    GAP_TYPE(RetailerIds.GAP, clearCache = true),
    AMAZON_BETA_TYPE(RetailerIds.AMAZON_BETA),
    /**
     * These two are the only entries with a parent or a non-"US" countryCode. AMAZON_BETA_TYPE is
     * declared above them, so it is already constructed when passed as their parent.
     */
    AMAZON_UK_BETA_TYPE(RetailerIds.AMAZON_UK_BETA, "UK", AMAZON_BETA_TYPE),
    AMAZON_CA_BETA_TYPE(RetailerIds.AMAZON_CA_BETA, "CA", AMAZON_BETA_TYPE),
    UBER_EATS_TYPE(RetailerIds.UBER_EATS),
    TARGET_TYPE(RetailerIds.TARGET),
    KROGER_TYPE(RetailerIds.KROGER),
    PUBLIX_TYPE(RetailerIds.PUBLIX),
    WALGREENS_TYPE(RetailerIds.WALGREENS, clearCache = true),
    WALMART_TYPE(RetailerIds.WALMART),
    WEGMANS_TYPE(RetailerIds.WEGMANS),
    INSTACART_TYPE(RetailerIds.INSTACART),
    STARBUCKS_TYPE(RetailerIds.STARBUCKS),
    SHIPT_TYPE(RetailerIds.SHIPT),
    COSTCO_TYPE(RetailerIds.COSTCO),
    CVS_TYPE(RetailerIds.CVS),
    HOME_DEPOT_TYPE(RetailerIds.HOME_DEPOT),
    LOWES_TYPE(RetailerIds.LOWES),
    MEIJER_TYPE(RetailerIds.MEIJER),
    SHOPRITE_TYPE(RetailerIds.SHOPRITE, clearCache = true),
    SEPHORA_TYPE(RetailerIds.SEPHORA, clearCache = true),
    BESTBUY_TYPE(RetailerIds.BESTBUY),
    KOHLS_TYPE(RetailerIds.KOHLS),
    CHEWY_TYPE(RetailerIds.CHEWY),
    STAPLES_TYPE(RetailerIds.STAPLES),
    MACYS_TYPE(RetailerIds.MACYS),
    GRUBHUB_TYPE(RetailerIds.GRUBHUB),
    DOLLAR_GENERAL_TYPE(RetailerIds.DOLLAR_GENERAL),
    DOLLAR_TREE_TYPE(RetailerIds.DOLLAR_TREE),
    SAMS_CLUB_TYPE(RetailerIds.SAMS_CLUB),
    FOOD_LION_TYPE(RetailerIds.FOOD_LION),
    FAMILY_DOLLAR_TYPE(RetailerIds.FAMILY_DOLLAR),
    DOMINOS_PIZZA_TYPE(RetailerIds.DOMINOS_PIZZA),
    TACO_BELL_TYPE(RetailerIds.TACO_BELL),
    DOOR_DASH_TYPE(RetailerIds.DOOR_DASH),
    HEB_TYPE(RetailerIds.HEB),
    BJS_WHOLESALE_TYPE(RetailerIds.BJS_WHOLESALE, clearCache = true),
    HYVEE_TYPE(RetailerIds.HYVEE),
    RITE_AID_TYPE(RetailerIds.RITE_AID),
    GIANT_EAGLE_TYPE(RetailerIds.GIANT_EAGLE),
    MARSHALLS_TYPE(RetailerIds.MARSHALLS),
    TJ_MAXX_TYPE(RetailerIds.TJ_MAXX),
    BED_BATH_AND_BEYOND_TYPE(RetailerIds.BED_BATH_AND_BEYOND),
    DICKS_SPORTING_GOODS_TYPE(RetailerIds.DICKS_SPORTING_GOODS),
    NIKE_TYPE(RetailerIds.NIKE),

    WALMART_CA_TYPE(RetailerIds.WALMART_CA),
    STAPLES_CA_TYPE(RetailerIds.STAPLES_CA),
    SEAMLESS_TYPE(RetailerIds.SEAMLESS),
    DRIZLY_TYPE(RetailerIds.DRIZLY),

    /**
     * The unit-test ID -100 is listed too, so toRetailer(-100) succeeds instead of throwing.
     */
    TESTER_TYPE(RetailerIds.UNIT_TESTER);
}
