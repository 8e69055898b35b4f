/*
 * True only for the collapsed and expanded active states; every other view state counts as
 * inactive.
 */
package com.belritra.datacapture.barcode

internal fun ViewState.isActive(): Boolean =
    this == ViewState.ACTIVE_COLLAPSED || this == ViewState.ACTIVE_EXPANDED
