/*
 * Turns a tap on a tracked barcode into one listener callback on the overlay. The callback is
 * chosen by scan status and, for scanned barcodes, by list membership, and it receives the barcode
 * taken from the tracked barcode.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.overlay

import com.belritra.datacapture.barcode.ListMembership
import com.belritra.datacapture.barcode.ScanStatus
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

internal class BarcodeTapLambda(private val overlay: BarcodeCountBasicOverlay) :
    Function3<TrackedBarcode, ScanStatus, ListMembership, Unit> {

    override fun invoke(barcode: TrackedBarcode, status: ScanStatus, listMembership: ListMembership) {
        when (status) {
            ScanStatus.SCANNED -> when (listMembership) {
                ListMembership.ACCEPTED,
                ListMembership.RECOGNIZED -> overlay.listener().didTapScannedBarcode(barcode.barcode())
                ListMembership.DENIED -> overlay.listener().didTapNotInListBarcode(barcode.barcode())
                else -> Unit
            }
            ScanStatus.UNSCANNED -> overlay.listener().didTapUnscannedBarcode(barcode.barcode())
            ScanStatus.FILTERED -> overlay.listener().didTapFilteredBarcode(barcode.barcode())
            else -> Unit
        }
    }
}
