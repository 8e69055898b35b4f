/*
 * Callbacks for a barcode count view being shown or hidden, both defaulting to no-ops.
 */
package scanner.barcodecount

import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountView

interface BarcodeCountViewListener {

    fun onViewShown(view: BarcodeCountView) {}

    fun onViewHidden(view: BarcodeCountView) {}
}
