/*
 * Base for property delegates holding one value, where subclasses can veto or react to each write
 * through two hooks.
 */
package qs

import kotlin.reflect.KProperty

abstract class ObservableValue<V>(initialValue: V) : ReadWriteDelegate<Any?, V> {
    private var value: V = initialValue

    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean = true

    open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) = Unit

    override fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        // When beforeChange returns false, the old value stays and afterChange is skipped.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        // By now the new value is stored, so reads inside afterChange return it.
        afterChange(property, oldValue, value)
    }
}
