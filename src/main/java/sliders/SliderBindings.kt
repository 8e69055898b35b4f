package sliders

import androidx.databinding.InverseBindingListener
import com.google.android.material.slider.Slider

/** Two-way data binding for a Material [Slider]'s value. */
object SliderBindings {
    /** Tells [listener] each time the user moves the slider, so the bound value is written back. */
    @JvmStatic
    fun setListeners(slider: Slider, listener: InverseBindingListener?) {
        if (listener != null) {
            slider.addOnChangeListener { _, _, fromUser -> if (fromUser) listener.onChange() }
        }
    }
}
