/*
 * Declares the getValue operator so implementations can back val properties.
 */
package qs

import kotlin.reflect.KProperty

interface ReadOnlyDelegate<in T, out V> {
    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
