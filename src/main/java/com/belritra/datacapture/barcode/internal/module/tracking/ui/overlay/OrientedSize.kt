/*
 * Pairs a Size2 with an integer orientation and holds no logic.
 */
package com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay

import com.belritra.datacapture.core.common.geometry.Size2

internal class OrientedSize(
    val size: Size2,
    val orientation: Int
)
