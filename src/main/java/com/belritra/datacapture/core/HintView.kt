package com.belritra.datacapture.core

import android.view.View
import com.belritra.datacapture.core.internal.module.ui.NativeHintStyle

/** Shows the capture engine's hints (one text at a time) over the camera preview. */
interface HintView {
    val view: View

    fun show()

    fun hide(then: () -> Unit)

    fun showHint(text: String, style: NativeHintStyle)
}
