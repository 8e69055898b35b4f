/*
 * Gives map entries a final key=value toString; instances must be MapEntries.KeyValueEntry, or the
 * cast throws ClassCastException.
 */
package com.belritra.datacapture.core;

import java.util.Map;

public abstract class AbstractMapEntry<K, V> implements Map.Entry<K, V> {

    @Override
    public final String toString() {
        MapEntries.KeyValueEntry entry = (MapEntries.KeyValueEntry) this;
        return String.valueOf((Object) entry.key) + "=" + String.valueOf((Object) entry.value);
    }

}
