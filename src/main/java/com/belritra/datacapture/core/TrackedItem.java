/*
 * Describes an item by a string id with integer lower and upper bounds.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public interface TrackedItem {

    @NotNull
    String getId();

    int getLowerBound();

    int getUpperBound();
}
