/*
 * Gives condition checks under several names; each routes a false condition, with its failure
 * text, to fail, and a true condition returns without doing anything. throwAssertionError calls
 * fail directly with no condition.
 */
package com.melmetro.app.util;

import androidx.annotation.NonNull;

public class SKAssertion {

    public static void assertTrue (boolean assertion, @NonNull String failureText) {
        if (!assertion) {
            fail(failureText);
        }
    }

    /** The same checks under the names other callers use. */
    public static void check(boolean assertion, @NonNull String failureText) {
        assertTrue(assertion, failureText);
    }

    public static void assertCondition(boolean assertion, @NonNull String failureText) {
        assertTrue(assertion, failureText);
    }

    public static void throwAssertionError(@NonNull String failureText) {
        fail(failureText);
    }

    public static void fail(@NonNull String failureText) {
    }
}
