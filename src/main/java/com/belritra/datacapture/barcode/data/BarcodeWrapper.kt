/*
 * Implements the Barcode contract on top of a native barcode by forwarding every call to a
 * BarcodeProxyAdapter built once from that native object. The wrapper holds no state of its own
 * beyond the adapter, so each getter returns whatever the adapter yields at call time. The
 * NativeName annotations here match those on the interface one for one, so the property and
 * native-name mapping is the same on both sides.
 */
package com.belritra.datacapture.barcode.data

import codegen.ProxyAdapter
import com.belritra.datacapture.barcode.internal.sdk.data.NativeBarcode
import com.belritra.datacapture.core.common.buffer.EncodingRange
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import proxy.ComponentGetter
import proxy.NativeName

@ProxyAdapter
internal class BarcodeWrapper(impl: NativeBarcode) : Barcode {

    /**
     * Created once per wrapper from the constructor argument. Every override goes through it, so
     * the native object is reached only through the adapter.
     */
    private val adapter = BarcodeProxyAdapter(impl)

    @ComponentGetter
    override fun getNativeBarcode(): NativeBarcode = adapter.getNativeBarcode()

    @NativeName(nativeName = "toJson")
    override fun toJson(): String {
        return adapter.toJson()
    }

    @NativeName(
        property = "encodingRanges",
        nativeName = "getDataEncoding"
    )
    override fun getEncodingRanges(): List<EncodingRange> = adapter.getEncodingRanges()

    @NativeName(property = "symbology")
    override fun getSymbology(): Symbology = adapter.getSymbology()

    @NativeName(property = "frameId")
    override fun getFrameId(): Int = adapter.getFrameId()

    @NativeName(property = "isGs1DataCarrier")
    override fun isGs1DataCarrier(): Boolean = adapter.isGs1DataCarrier()

    @NativeName(
        property = "structuredAppendData",
        nativeName = "getStructuredAppendData"
    )
    /**
     * Overrides with the narrower StructuredAppendDataWrapper? return type, which Kotlin allows
     * for an override. Callers holding a plain Barcode still see StructuredAppendData?.
     */
    override fun getStructuredAppendData(): StructuredAppendDataWrapper? = adapter.getStructuredAppendData()

    @NativeName(
        property = "data",
        nativeName = "getUtf8String"
    )
    override fun getData(): String? = adapter.getData()

    @NativeName(property = "location")
    override fun getLocation(): Quadrilateral = adapter.getLocation()

    @NativeName(property = "isStructuredAppend")
    override fun isStructuredAppend(): Boolean = adapter.isStructuredAppend()

    @NativeName(
        property = "compositeRawData",
        nativeName = "getCompositeRawData"
    )
    override fun getCompositeRawData(): ByteArray = adapter.getCompositeRawData()

    @NativeName(property = "isColorInverted")
    override fun isColorInverted(): Boolean = adapter.isColorInverted()

    @NativeName(
        property = "addOnData",
        nativeName = "getAddOnData"
    )
    override fun getAddOnData(): String? = adapter.getAddOnData()

    @NativeName(
        property = "compositeData",
        nativeName = "getCompositeData"
    )
    override fun getCompositeData(): String? = adapter.getCompositeData()

    @NativeName(property = "compositeFlag")
    override fun getCompositeFlag(): CompositeFlag = adapter.getCompositeFlag()

    @NativeName(property = "symbolCount")
    override fun getSymbolCount(): Int = adapter.getSymbolCount()

    @NativeName(
        property = "rawData",
        nativeName = "getData"
    )
    /**
     * Raw bytes map to the native getData, while getData above maps to getUtf8String and returns
     * text.
     */
    override fun getRawData(): ByteArray = adapter.getRawData()
}
