package com.belritra.datacapture.barcode

/** How a scanned barcode relates to the capture list, when one is in use. */
enum class ListMembership {
    NOT_USING_LIST,
    INTERSECTION,
    WRONG,
}
