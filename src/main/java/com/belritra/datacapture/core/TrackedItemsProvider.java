/*
 * Exposes tracked items as an Iterable for callers to walk.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public interface TrackedItemsProvider {

    @NotNull
    Iterable<TrackedItem> getItems();
}
