package com.melmetro.app.util;

import androidx.annotation.NonNull;

/** Interface for simple callbacks with no return value. */
public interface Consumer<T> {

    /** Consume the given value returning nothing. */
    void accept(@NonNull T t);
}
