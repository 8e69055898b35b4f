/*
 * Callbacks for a barcode count view and its tracked barcodes. Every method has a default, empty
 * for events and null for brush getters, so an implementer overrides only what it needs. Each call
 * passes the view along with the barcode concerned.
 */
package scanner.barcodecount

import app.brush.Brush
import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountView
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

interface BarcodeCountListener {
    fun onBarcodeFiltered(view: BarcodeCountView, filteredBarcode: TrackedBarcode) {}

    fun onBarcodeTracked(view: BarcodeCountView, trackedBarcode: TrackedBarcode) {}
    fun getBrushForTrackedBarcode(view: BarcodeCountView, trackedBarcode: TrackedBarcode): Brush? = null

    fun onBarcodeUpdated(view: BarcodeCountView, trackedBarcode: TrackedBarcode) {}
    fun getBrushForNewBarcode(view: BarcodeCountView, trackedBarcode: TrackedBarcode): Brush? = null
    fun getBrushForRemovedBarcode(view: BarcodeCountView, trackedBarcode: TrackedBarcode): Brush? = null

    fun onBarcodeCleared(view: BarcodeCountView, trackedBarcode: TrackedBarcode) {}
}
