/*
 * Declares the native-backed contract for data spread over several barcode segments: a set id, how
 * many segments were scanned out of the total, whether the set is complete, and the combined data
 * as raw bytes, text and encoding ranges.
 */
package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.sdk.data.NativeAbstractStructuredAppendData
import com.belritra.datacapture.core.common.buffer.EncodingRange
import proxy.ComponentGetter
import proxy.NativeBacked
import proxy.NativeName

@NativeBacked(NativeAbstractStructuredAppendData::class)
interface StructuredAppendData {

    @ComponentGetter
    fun getNativeData(): NativeAbstractStructuredAppendData

    @NativeName(property = "barcodeSetId")
    fun getBarcodeSetId(): String

    @NativeName(
        property = "encodingRanges",
        nativeName = "getCompleteDataEncodings"
    )
    fun getEncodingRanges(): List<EncodingRange>

    @NativeName(
        property = "rawCompleteData",
        nativeName = "getCompleteDataRaw"
    )
    fun getRawCompleteData(): ByteArray

    @NativeName(property = "scannedSegmentCount")
    fun getScannedSegmentCount(): Int

    @NativeName(
        property = "completeData",
        nativeName = "getCompleteDataUtf8String"
    )
    /**
     * Nullable text form of the complete data, mapped to the native getCompleteDataUtf8String. The
     * raw bytes come from getRawCompleteData instead.
     */
    fun getCompleteData(): String?

    @NativeName(property = "totalSegmentCount")
    fun getTotalSegmentCount(): Int

    @NativeName(property = "isComplete")
    fun isComplete(): Boolean
}
