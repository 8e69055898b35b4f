/*
 * Holds one shared instance of each listener type in public static fields, so any code can replace
 * a listener by assigning its field and readers get the current one through the getters.
 */
package com.microblink.callback;

import androidx.annotation.NonNull;

/** Holder of the listener instances, empty implementations by default. */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Callbacks {

    // Each field starts as its interface's EMPTY no-op, so callers can invoke a listener before
    // anyone registers one.
    public static LifecycleListener lifecycle = LifecycleListener.EMPTY;
    public static StateListener state = StateListener.EMPTY;
    public static SizeListener size = SizeListener.EMPTY;

    public static FlagListener flags = FlagListener.EMPTY;

    public static ErrorListener error = ErrorListener.EMPTY;

    public @NonNull static LifecycleListener getLifecycle() {
        return lifecycle;
    }

    public @NonNull static StateListener getState() {
        return state;
    }

    public @NonNull static SizeListener getSize() {
        return size;
    }

    public @NonNull static FlagListener getFlags() {
        return flags;
    }

    public @NonNull static ErrorListener getError() {
        return error;
    }
}
