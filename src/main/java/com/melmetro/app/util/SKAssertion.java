package com.melmetro.app.util;

import androidx.annotation.NonNull;

public class SKAssertion {

    public static void assertTrue (boolean assertion, @NonNull String failureText) {
        if (!assertion) {
            fail(failureText);
        }
    }

    /**
     * An empty body means a failed assertion has no effect.
     */
    public static void fail(@NonNull String failureText) {
    }
}
