package com.belritra.datacapture.barcode.data

/** Whether a decoded barcode is linked to a composite component. */
enum class CompositeFlag {
    NONE,
    LINKED,
}
