package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

/** A view that shows one counted barcode's state and reports taps on it. */
interface CountListener {
    fun setScanStatus(state: ScanStatus)

    fun setListMembership(listUsage: ListMembership)

    fun setBarcodeChangeCallback(listener: (TrackedBarcode, ScanStatus, ListMembership) -> Unit)

    fun onTrackedBarcodeSelected(trackedBarcode: TrackedBarcode?)
}
