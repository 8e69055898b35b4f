/*
 * Adapts a three-argument function call into updateBarcodeStatus on the overlay given at
 * construction, passing the tracked barcode, scan status and list membership through unchanged.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.overlay

import com.belritra.datacapture.barcode.ListMembership
import com.belritra.datacapture.barcode.ScanStatus
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

internal class BarcodeStatusUpdateLambda(private val overlay: BarcodeCountBasicOverlay) :
    Function3<TrackedBarcode, ScanStatus, ListMembership, Unit> {

    override fun invoke(barcode: TrackedBarcode, scanStatus: ScanStatus, listMembership: ListMembership): Unit =
        overlay.updateBarcodeStatus(barcode, scanStatus, listMembership)
}
