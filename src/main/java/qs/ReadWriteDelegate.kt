/*
 * Adds setValue to ReadOnlyDelegate so implementations can back var properties.
 */
package qs

import kotlin.reflect.KProperty

interface ReadWriteDelegate<T, V : Any?> : ReadOnlyDelegate<T, V> {
    override operator fun getValue(thisRef: T, property: KProperty<*>): V
    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
