/*
 * Holds one overlay entry: the tracked barcode, an optional host container, an offset and an
 * anchor. All of these except the container can be reassigned from outside, and the container can
 * only be dropped through clearContainer.
 */
package com.belritra.datacapture.barcode

import android.view.ViewGroup
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.PointWithUnit

internal class BarcodeOverlayItem(
    trackedBarcode: TrackedBarcode,
    container: ViewGroup?,
    offset: PointWithUnit,
    anchor: Anchor
) {
    @Suppress("MemberVisibilityCanBePrivate")
    var trackedBarcode = trackedBarcode
    @Suppress("MemberVisibilityCanBePrivate")
    var container: ViewGroup? = container
        private set
    @Suppress("MemberVisibilityCanBePrivate")
    var offset = offset
    @Suppress("MemberVisibilityCanBePrivate")
    var anchor = anchor

    /**
     * Drops the container reference; nothing in this class can set a new container afterwards.
     */
    fun clearContainer() {
        container = null
    }
}
