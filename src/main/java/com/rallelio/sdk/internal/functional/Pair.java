package com.rallelio.sdk.internal.functional;

/**
 * An immutable pair, used for event properties (name and value).
 */
public class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
