/*
 * Declares the native-backed contract for a composite type description, which both the proxy and
 * the wrapper implement. getTypes maps to the native getTypesBits and yields an EnumSet of
 * composite types.
 */
package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.sdk.data.NativeCompositeTypeDescription
import java.util.EnumSet
import proxy.ComponentGetter
import proxy.NativeBacked
import proxy.NativeName

@NativeBacked(NativeCompositeTypeDescription::class)
interface CompositeTypeInfo {

    @ComponentGetter
    fun getNativeDescription(): NativeCompositeTypeDescription

    @NativeName(nativeName = "toJson")
    fun toJson(): String

    @NativeName(property = "symbologies")
    fun getSymbologies(): Set<Symbology>

    @NativeName(
        property = "types",
        nativeName = "getTypesBits"
    )
    fun getTypes(): EnumSet<CompositeType>
}
