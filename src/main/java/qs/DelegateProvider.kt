package qs

import kotlin.SinceKotlin
import kotlin.reflect.KProperty

/**
 * Lets a delegate be created per property at binding time, with access to the owner and property,
 * instead of once per declaration.
 */
@SinceKotlin("1.4")
public interface DelegateProvider<in T, out D> {
    /**
     * Creates a delegate managing an access to a property.
     *
     * @param thisRef the object the property belongs to
     * @param property the reference to the property
     */
    public operator fun provideDelegate(thisRef: T, property: KProperty<*>): D
}
