package com.melmetro.storelistscreens

/**
 * Sealed class representing the store list screen's mode
 */

sealed class ListingMode(val value: Int) {
    /**
     * Each mode carries an Int value, 1 to 3, for code that needs the mode as a number.
     */
    object ListingModeOne : ListingMode(1)

    object ListingModeTwo : ListingMode(2)

    object ListingModeThree : ListingMode(3)
}
