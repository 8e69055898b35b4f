package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.sdk.data.NativeAbstractStructuredAppendData
import com.belritra.datacapture.core.common.buffer.EncodingRange

/** Reads each [StructuredAppendData] value from the native structured-append state. */
internal class StructuredAppendDataAdapter(
    private val data: NativeAbstractStructuredAppendData
) : StructuredAppendData {
    override fun getNativeData(): NativeAbstractStructuredAppendData = data
    override fun getBarcodeSetId(): String = data.barcodeSetId
    override fun getEncodingRanges(): List<EncodingRange> = data.getCompleteDataEncodings()
    override fun getRawCompleteData(): ByteArray = data.getCompleteDataRaw()
    override fun getScannedSegmentCount(): Int = data.scannedSegmentCount
    override fun getCompleteData(): String? = data.getCompleteDataUtf8String()
    override fun getTotalSegmentCount(): Int = data.totalSegmentCount
    override fun isComplete(): Boolean = data.isComplete
}
