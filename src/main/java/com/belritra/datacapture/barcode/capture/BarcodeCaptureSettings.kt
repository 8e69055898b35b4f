package com.belritra.datacapture.barcode.capture

import com.belritra.datacapture.barcode.data.Symbology

/** Which symbologies a [BarcodeCapture] reads. None is on until enabled. */
class BarcodeCaptureSettings {

    private val enabled = linkedSetOf<Symbology>()

    val enabledSymbologies: Set<Symbology>
        get() = enabled.toSet()

    fun enableSymbology(symbology: Symbology, enabled: Boolean) {
        if (enabled) this.enabled.add(symbology) else this.enabled.remove(symbology)
    }
}
