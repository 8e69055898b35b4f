/*
 * Drains an iterator into a collection and reports whether any add changed it.
 */
package com.belritra.datacapture.core;

import java.util.Collection;
import java.util.Iterator;

public final class CollectionExtensions {
    public static <T> boolean addAll(Collection<T> collection, Iterator<? extends T> iterator) {
        boolean changed = false;
        while (iterator.hasNext()) {
            T item = iterator.next();
            // Once true, changed stays true: adding [x, x] to an empty set returns true.
            if (collection.add(item) || changed) {
                changed = true;
            } else {
                changed = false;
            }
        }
        return changed;
    }
}
