/*
 * Holds the integer IDs of retailers as compile-time constants and converts them to RetailerType
 * entries. checkIfKnown and toRetailer both scan RetailerType.values() for an entry whose
 * retailerId equals the given number, so an ID counts as supported only once an enum entry carries
 * it. UNKNOWN_RETAILER is the not-found result.
 */
package com.microblink.linking

import com.microblink.linking.retailer.RetailerType

/**
 * List of ID of supported retailers
 */
object RetailerIds {

    /**
     * No RetailerType entry uses -1, so checkIfKnown can return it to mean that no entry matched.
     */
    const val UNKNOWN_RETAILER = -1
    const val UNIT_TESTER = -100
    const val TARGET = 1
    const val COSTCO = 2
    const val CVS = 3
    const val DOLLAR_GENERAL = 4
    const val DOLLAR_TREE = 5
    const val KROGER = 6
    const val PUBLIX = 7
    const val SAFEWAY = 8
    const val SAMS_CLUB = 9
    const val WALGREENS = 10
    const val WALMART = 11
    const val STAPLES = 12
    const val HOME_DEPOT = 15
    const val LOWES = 16
    const val ACME_MARKETS = 17
    const val MEIJER = 19
    const val ALBERTSONS = 20
    const val JEWEL_OSCO = 23
    const val FOOD_4_LESS = 31
    const val HARRIS_TEETER = 33
    const val RALPHS = 40
    const val BJS_WHOLESALE = 45
    const val FRED_MEYER = 53
    const val WEGMANS = 52
    const val SPROUTS = 54
    const val HYVEE = 56
    const val VONS = 63
    const val HEB = 44
    const val BESTBUY = 177
    const val KOHLS = 5929
    const val MACYS = 6802
    const val CHEWY = 9947
    const val ULTA = 8662
    const val SEPHORA = 171
    const val FAMILY_DOLLAR = 165
    const val SHOPRITE = 22
    const val GAP = 6457
    const val AMAZON_BETA = 8643
    const val AMAZON_UK_BETA = 10078
    const val AMAZON_CA_BETA = 12099
    const val UBER_EATS = 9137
    const val STARBUCKS = 6677
    const val INSTACART = 8652
    const val SHIPT = 9016
    const val GRUBHUB = 10208
    const val DOMINOS_PIZZA = 8366

    const val WALMART_CA = 5849
    const val STAPLES_CA = 6127

    const val SEAMLESS = 10068
    const val TACO_BELL = 8598
    const val RITE_AID = 143
    const val GIANT_EAGLE = 144
    const val FOOD_LION = 142
    const val NIKE = 8712

    const val TJ_MAXX = 5921
    const val MARSHALLS = 5917
    const val BED_BATH_AND_BEYOND = 6074
    const val DICKS_SPORTING_GOODS = 6162
    const val DOOR_DASH = 10241
    const val DRIZLY = 10934

    /**
     * Returns the id itself when some entry matches, else -1: checkIfKnown(11) gives 11 via
     * WALMART_TYPE, while checkIfKnown(13) gives -1. values() builds a fresh array on each call.
     */
    @JvmStatic
    fun checkIfKnown(id: Int): Int {
        return RetailerType.values().firstOrNull { it.retailerId == id }?.retailerId ?: UNKNOWN_RETAILER
    }

    /**
     * Throws IllegalStateException through error() for any ID without an entry. For example,
     * toRetailer(13) fails with "13 is not a supported retailer", while toRetailer(-100) returns
     * TESTER_TYPE.
     */
    @JvmStatic
    @Throws(IllegalStateException::class)
    fun toRetailer(id: Int): RetailerType {
        if (checkIfKnown(id) == UNKNOWN_RETAILER) {
            error("$id is not a supported retailer")
        }
        return RetailerType.values().firstOrNull { it.retailerId == id }
            ?: error("$id is not a supported retailer")
    }
}

/** Kotlin callers' form of [RetailerIds.toRetailer]. */
fun Int.toRetailer(): RetailerType = RetailerIds.toRetailer(this)
