/*
 * Provides six- and seven-flow versions of combine that keep each argument's own type. They build
 * on nested three-way combines and unpack the resulting Triples before calling the caller's
 * transform.
 */
package com.melmetro.common.coroutines

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

// Combines six flows by grouping them into two triples, then unpacking them for the transform.
fun <T1, T2, T3, T4, T5, T6, R> combine6(
    flow: Flow<T1>,
    flow2: Flow<T2>,
    flow3: Flow<T3>,
    flow4: Flow<T4>,
    flow5: Flow<T5>,
    flow6: Flow<T6>,
    transform: suspend (T1, T2, T3, T4, T5, T6) -> R,
): Flow<R> {
    // Nothing is emitted until all six flows have emitted at least once, because each inner
    // combine waits for its three sources and the outer combine waits for both. After that, each
    // new value reruns transform with the latest values of the others.
    return combine(
        combine(
            flow,
            flow2,
            flow3,
            ::Triple,
        ),
        combine(
            flow4,
            flow5,
            flow6,
            ::Triple,
        ),
    ) { triple1, triple2 ->
        transform(
            triple1.first,
            triple1.second,
            triple1.third,
            triple2.first,
            triple2.second,
            triple2.third,
        )
    }
}

// Combines seven flows: the first six are grouped into two triples, the seventh is passed through.
fun <T1, T2, T3, T4, T5, T6, T7, R> combine7(
    flow: Flow<T1>,
    flow2: Flow<T2>,
    flow3: Flow<T3>,
    flow4: Flow<T4>,
    flow5: Flow<T5>,
    flow6: Flow<T6>,
    flow7: Flow<T7>,
    transform: suspend (T1, T2, T3, T4, T5, T6, T7) -> R,
): Flow<R> {
    // Example: if flow7 emits before flow4 has, nothing is produced yet; once flow4, flow5 and
    // flow6 have emitted, transform receives the latest values of all seven.
    return combine(
        combine(
            flow,
            flow2,
            flow3,
            ::Triple,
        ),
        combine(
            flow4,
            flow5,
            flow6,
            ::Triple,
        ),
        flow7,
    ) { triple1, triple2, t7 ->
        transform(
            triple1.first,
            triple1.second,
            triple1.third,
            triple2.first,
            triple2.second,
            triple2.third,
            t7,
        )
    }
}
