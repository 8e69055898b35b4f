package com.belritra.datacapture.barcode.capture

import com.belritra.datacapture.barcode.data.Symbology

/** The settings of one symbology in a capture mode's settings. */
class SymbologySettings(val symbology: Symbology)
