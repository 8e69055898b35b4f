package com.belritra.datacapture.barcode.internal.sdk.data

import com.belritra.datacapture.barcode.data.CompositeFlag
import com.belritra.datacapture.barcode.data.Symbology
import com.belritra.datacapture.core.common.buffer.EncodingRange
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import org.json.JSONObject

/**
 * Stand-in for the capture engine's native decoded barcode (the engine is a native library that is
 * not available here): it holds the values a decoder reports for one barcode in one frame.
 */
class NativeBarcode(
    val symbology: Symbology,
    private val data: ByteArray,
    val location: Quadrilateral,
    val frameId: Int = 0,
    private val dataEncoding: List<EncodingRange> = emptyList(),
    val isGs1DataCarrier: Boolean = false,
    val isColorInverted: Boolean = false,
    val symbolCount: Int = 1,
    private val addOnData: String? = null,
    private val compositeData: String? = null,
    private val compositeRawData: ByteArray = ByteArray(0),
    val compositeFlag: CompositeFlag = CompositeFlag.NONE,
    private val structuredAppendData: NativeAbstractStructuredAppendData? = null,
) {
    val isStructuredAppend: Boolean get() = structuredAppendData != null

    fun getData(): ByteArray = data

    fun getUtf8String(): String? =
        runCatching { Charsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(data)).toString() }.getOrNull()

    fun getDataEncoding(): List<EncodingRange> = dataEncoding

    fun getAddOnData(): String? = addOnData

    fun getCompositeData(): String? = compositeData

    fun getCompositeRawData(): ByteArray = compositeRawData

    fun getStructuredAppendData(): NativeAbstractStructuredAppendData? = structuredAppendData

    fun toJson(): String = JSONObject()
        .put("symbology", symbology.name)
        .put("data", getUtf8String())
        .put("frameId", frameId)
        .put("symbolCount", symbolCount)
        .put("isGs1DataCarrier", isGs1DataCarrier)
        .put("isColorInverted", isColorInverted)
        .toString()
}
