/*
 * Converts overlay styles between the view enum and the native enum in both directions, DOT to DOT
 * and ICON to ICON. Each when is an exhaustive expression with no else, so adding a constant to
 * either enum stops compilation until it is mapped.
 */
package scanner.barcodecount

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountViewStyle

internal fun BarcodeCountViewStyle.toNativeOverlayStyle() =
    when (this) {
        BarcodeCountViewStyle.DOT -> NativeBarcodeCountBasicOverlayStyle.DOT
        BarcodeCountViewStyle.ICON -> NativeBarcodeCountBasicOverlayStyle.ICON
    }

internal fun NativeBarcodeCountBasicOverlayStyle.toViewStyle() =
    when (this) {
        NativeBarcodeCountBasicOverlayStyle.DOT -> BarcodeCountViewStyle.DOT
        NativeBarcodeCountBasicOverlayStyle.ICON -> BarcodeCountViewStyle.ICON
    }
