package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.sdk.data.NativeBarcode
import com.belritra.datacapture.core.common.buffer.EncodingRange
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import proxy.ProxyCache
import proxy.ProxyCaches

/** Reads each [Barcode] value from the native barcode; the structured-append wrapper is made once. */
internal class BarcodeProxyAdapter(
    private val barcode: NativeBarcode,
    val proxyCache: ProxyCache = ProxyCaches.getDefault()
) : Barcode {
    override fun getNativeBarcode(): NativeBarcode = barcode
    override fun toJson(): String = barcode.toJson()
    override fun getEncodingRanges(): List<EncodingRange> = barcode.getDataEncoding()
    override fun getSymbology(): Symbology = barcode.symbology
    override fun getFrameId(): Int = barcode.frameId
    override fun isGs1DataCarrier(): Boolean = barcode.isGs1DataCarrier
    override fun getStructuredAppendData(): StructuredAppendDataWrapper? {
        val data = barcode.getStructuredAppendData() ?: return null
        return proxyCache.getOrPut(NativeBarcode::class, "structuredAppendData", data) { StructuredAppendDataWrapper(data) }
    }
    override fun getData(): String? = barcode.getUtf8String()
    override fun getLocation(): Quadrilateral = barcode.location
    override fun isStructuredAppend(): Boolean = barcode.isStructuredAppend
    override fun getCompositeRawData(): ByteArray = barcode.getCompositeRawData()
    override fun isColorInverted(): Boolean = barcode.isColorInverted
    override fun getAddOnData(): String? = barcode.getAddOnData()
    override fun getCompositeData(): String? = barcode.getCompositeData()
    override fun getCompositeFlag(): CompositeFlag = barcode.compositeFlag
    override fun getSymbolCount(): Int = barcode.symbolCount
    override fun getRawData(): ByteArray = barcode.getData()
}
