/*
 * Declares the barcode contract backed by a native barcode object. Each accessor carries a
 * NativeName annotation that gives its property name and, where they differ, the native method
 * name it maps to.
 */
package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.sdk.data.NativeBarcode
import com.belritra.datacapture.core.common.buffer.EncodingRange
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import proxy.ComponentGetter
import proxy.NativeBacked
import proxy.NativeName

@NativeBacked(NativeBarcode::class)
interface Barcode {

    @ComponentGetter
    fun getNativeBarcode(): NativeBarcode

    @NativeName(nativeName = "toJson")
    fun toJson(): String

    @NativeName(
        property = "encodingRanges",
        nativeName = "getDataEncoding"
    )
    /**
     * The property name encodingRanges maps to the native getDataEncoding, so the two names
     * differ.
     */
    fun getEncodingRanges(): List<EncodingRange>

    @NativeName(property = "symbology")
    fun getSymbology(): Symbology

    @NativeName(property = "frameId")
    fun getFrameId(): Int

    @NativeName(property = "isGs1DataCarrier")
    fun isGs1DataCarrier(): Boolean

    @NativeName(
        property = "structuredAppendData",
        nativeName = "getStructuredAppendData"
    )
    /**
     * The result is declared nullable, so callers must handle null; BarcodeWrapper narrows the
     * type to StructuredAppendDataWrapper.
     */
    fun getStructuredAppendData(): StructuredAppendData?

    @NativeName(
        property = "data",
        nativeName = "getUtf8String"
    )
    /**
     * The property data maps to the native getUtf8String and may return null. The raw bytes come
     * from getRawData, whose native name is getData, so the two names are easy to confuse.
     */
    fun getData(): String?

    @NativeName(property = "location")
    fun getLocation(): Quadrilateral

    @NativeName(property = "isStructuredAppend")
    fun isStructuredAppend(): Boolean

    @NativeName(
        property = "compositeRawData",
        nativeName = "getCompositeRawData"
    )
    fun getCompositeRawData(): ByteArray

    @NativeName(property = "isColorInverted")
    fun isColorInverted(): Boolean

    @NativeName(
        property = "addOnData",
        nativeName = "getAddOnData"
    )
    fun getAddOnData(): String?

    @NativeName(
        property = "compositeData",
        nativeName = "getCompositeData"
    )
    fun getCompositeData(): String?

    @NativeName(property = "compositeFlag")
    fun getCompositeFlag(): CompositeFlag

    @NativeName(property = "symbolCount")
    fun getSymbolCount(): Int

    @NativeName(
        property = "rawData",
        nativeName = "getData"
    )
    fun getRawData(): ByteArray
}
