package app.camera

import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableFloat
import androidx.databinding.ObservableInt

/**
 * Calls [action] with the new value each time this [ObservableBoolean] changes.
 *
 * @param action A lambda function to execute when the value changes.
 */
fun ObservableBoolean.observeBoolean(
    action: (Boolean) -> Unit
) {
    // Subscribes to property changes of this observable.
    addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        // Handles the property change event.
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // The cast holds because this callback is only added to this ObservableBoolean. The
            // current value is not delivered at registration, only after a change.
            action((sender as ObservableBoolean).get())
        }
    })
}

/**
 * Calls [action] with the new value each time this [ObservableFloat] changes.
 *
 * @param action A lambda function to execute when the value changes.
 */
fun ObservableFloat.observeFloat(
    action: (Float) -> Unit
) {
    // Subscribes to property changes of this observable.
    addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        // Handles the property change event.
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // The cast holds because this callback is only added to this ObservableFloat. The
            // current value is not delivered at registration, only after a change.
            action((sender as ObservableFloat).get())
        }
    })
}

/**
 * Calls [action] with the new value each time this [ObservableInt] changes.
 *
 * @param action A lambda function to execute when the value changes.
 */
fun ObservableInt.observeInt(
    action: (Int) -> Unit
) {
    // Subscribes to property changes of this observable.
    addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        // Handles the property change event.
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // The cast holds because this callback is only added to this ObservableInt. The
            // current value is not delivered at registration, only after a change.
            action((sender as ObservableInt).get())
        }
    })
}
