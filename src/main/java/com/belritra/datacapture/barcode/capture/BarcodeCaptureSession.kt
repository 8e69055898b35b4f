package com.belritra.datacapture.barcode.capture

import com.belritra.datacapture.barcode.data.Barcode

/** The barcodes of one processed frame, as seen by [BarcodeCaptureListener.onBarcodeScanned]. */
class BarcodeCaptureSession(val newlyRecognizedBarcodes: List<Barcode>)
