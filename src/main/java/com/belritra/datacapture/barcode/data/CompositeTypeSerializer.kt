/*
 * Gives Java callers a static entry point to the composite type JSON extension.
 */
package com.belritra.datacapture.barcode.data

object CompositeTypeSerializer {

    @JvmStatic
    fun toJson(compositeType: CompositeType): String {
        return compositeType.toJsonString()
    }
}
