/*
 * Wraps a layout id and an optional prebuilt view as a first-use overlay.
 */
package com.melmetro.app.ftue

import android.view.View
import app.overlay6.AbstractOverlay

class FtueStepInfo(val resId: Int, val view: View?) : AbstractOverlay() {
    override fun getLayoutResId() = resId

    override fun buildView(): View? = view
}
