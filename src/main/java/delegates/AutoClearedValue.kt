/*
 * Fragment property delegate that holds a value only while the fragment's view lifecycle lasts and
 * clears it on that lifecycle's ON_DESTROY.
 */
package delegates

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.reflect.KProperty
import kotlin.properties.ReadWriteProperty

class AutoClearedValue<T : Any> : ReadWriteProperty<Fragment, T>, LifecycleObserver {
    private var value: T? = null

    /**
     * Reading before the first assignment, or after the view is destroyed, throws.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        value ?: throw IllegalStateException("Trying to call an auto-cleared value outside of the view lifecycle.")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        with(thisRef.viewLifecycleOwner.lifecycle) {
            // Removing first avoids a double registration when the property is reassigned within
            // the same view lifecycle.
            removeObserver(this@AutoClearedValue)
            this@AutoClearedValue.value = value
            addObserver(this@AutoClearedValue)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        value = null
    }
}
