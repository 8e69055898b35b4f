package com.belritra.datacapture.barcode.data

/** GS1 composite component types (CC-A, CC-B, CC-C) a composite barcode can carry. */
enum class CompositeType {
    A,
    B,
    C,
}
