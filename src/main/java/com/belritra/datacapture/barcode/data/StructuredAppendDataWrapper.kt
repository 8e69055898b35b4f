/*
 * Implements StructuredAppendData over a native structured append object by forwarding every call
 * to a StructuredAppendDataAdapter built once per wrapper. BarcodeWrapper declares this type as
 * its structured append return type. The wrapper keeps no other state, so segment counts and
 * completeness are whatever the adapter reports at each call.
 */
package com.belritra.datacapture.barcode.data

import codegen.ProxyAdapter
import com.belritra.datacapture.barcode.internal.sdk.data.NativeAbstractStructuredAppendData
import com.belritra.datacapture.core.common.buffer.EncodingRange
import proxy.ComponentGetter
import proxy.NativeName

@ProxyAdapter
internal class StructuredAppendDataWrapper(
    impl: NativeAbstractStructuredAppendData
) : StructuredAppendData {

    /**
     * This is the only field, and every override below delegates to it. Any change to how native
     * values are read belongs in the adapter.
     */
    private val adapter = StructuredAppendDataAdapter(impl)

    @ComponentGetter
    override fun getNativeData(): NativeAbstractStructuredAppendData {
        return adapter.getNativeData()
    }

    @NativeName(property = "barcodeSetId")
    override fun getBarcodeSetId(): String = adapter.getBarcodeSetId()

    @NativeName(
        property = "encodingRanges",
        nativeName = "getCompleteDataEncodings"
    )
    override fun getEncodingRanges(): List<EncodingRange> = adapter.getEncodingRanges()

    @NativeName(
        property = "rawCompleteData",
        nativeName = "getCompleteDataRaw"
    )
    override fun getRawCompleteData(): ByteArray = adapter.getRawCompleteData()

    @NativeName(property = "scannedSegmentCount")
    override fun getScannedSegmentCount(): Int = adapter.getScannedSegmentCount()

    @NativeName(
        property = "completeData",
        nativeName = "getCompleteDataUtf8String"
    )
    override fun getCompleteData(): String? = adapter.getCompleteData()

    @NativeName(property = "totalSegmentCount")
    override fun getTotalSegmentCount(): Int = adapter.getTotalSegmentCount()

    @NativeName(property = "isComplete")
    override fun isComplete(): Boolean = adapter.isComplete()
}
