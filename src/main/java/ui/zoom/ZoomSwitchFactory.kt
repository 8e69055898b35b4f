/*
 * Builds and configures a ZoomSwitchControl from JSON. create constructs the control and then runs
 * applyJson on it. applyJson reads an optional "icon" object with optional "zoomedOut" and
 * "zoomedIn" objects, each with "default" and "pressed" entries, and converts each entry through
 * b_2.a. It then sets four images, and any image that is missing falls back to the control's u(),
 * v(), s() or t() result.
 */
package ui.zoom

import android.content.Context
import android.graphics.Bitmap
import com.belritra.datacapture.core.internal.sdk.extensions.b_2
import com.belritra.datacapture.core.json.a_2
import com.belritra.datacapture.core.ui.control.ZoomSwitchControl
import androidx.annotation.Keep

object ZoomSwitchFactory {

    @Keep
    @JvmStatic
    fun create(context: Context, json: a_2): ZoomSwitchControl {
        val control = ZoomSwitchControl(context)
        ZoomSwitchFactory.applyJson(control, json)
        return control
    }

    @Keep
    @JvmStatic
    fun applyJson(control: ZoomSwitchControl, json: a_2) {
        var zoomedOutNormalDrawable: Bitmap? = null
        var zoomedOutPressedDrawable: Bitmap? = null
        var zoomedInNormalDrawable: Bitmap? = null
        var zoomedInPressedDrawable: Bitmap? = null

        // Without an "icon" object, or without one of its inner objects, the matching variables
        // stay null.
        json.D("icon", null)?.let {
            it.D("zoomedOut", null)?.let {
                zoomedOutNormalDrawable = b_2.a(it.x("default", ""))
                zoomedOutPressedDrawable = b_2.a(it.x("pressed", ""))
            }
            it.D("zoomedIn", null)?.let {
                zoomedInNormalDrawable = b_2.a(it.x("default", ""))
                zoomedInPressedDrawable = b_2.a(it.x("pressed", ""))
            }
        }

        // Each setter receives the converted image when one was read, and otherwise the matching
        // fallback from the control.
        control.F(zoomedOutNormalDrawable ?: control.u())
        control.H(zoomedOutPressedDrawable ?: control.v())
        control.B(zoomedInNormalDrawable ?: control.s())
        control.D(zoomedInPressedDrawable ?: control.t())
    }
}
