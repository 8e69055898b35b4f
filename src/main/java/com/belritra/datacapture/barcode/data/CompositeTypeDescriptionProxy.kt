/*
 * Reads the native composite type description directly. Symbologies and the typesBits set are
 * returned as the native object provides them, on each call.
 */
package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.sdk.data.NativeCompositeTypeDescription
import java.util.EnumSet
import proxy.ProxyCache

internal class CompositeTypeDescriptionProxy(
    private val description: NativeCompositeTypeDescription,
    val proxyCache: ProxyCache = ProxyCache()
) : CompositeTypeInfo {

    override fun getNativeDescription(): NativeCompositeTypeDescription = description

    override fun toJson(): String {
        return description.toJson()
    }

    override fun getSymbologies(): Set<Symbology> = description.symbologies

    override fun getTypes(): EnumSet<CompositeType> = description.typesBits
}
