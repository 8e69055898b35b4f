/*
 * Static helpers that forward to a ValueGraph's predecessors and successors, returning raw
 * Iterables.
 */
package com.google.common.graph;

public final class ValueGraphBridges<N, V> {
    public static Iterable a(ValueGraph thiz, Object node) {
        return thiz.predecessors(node);
    }

    public static Iterable b(ValueGraph thiz, Object node) {
        return thiz.successors(node);
    }
}
