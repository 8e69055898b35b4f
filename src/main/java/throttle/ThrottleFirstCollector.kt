/*
 * Adds a throttleFirst operator that passes an upstream value only once the interval has elapsed
 * since the last passed value.
 */
package throttle

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.jvm.internal.Ref

fun <T> Flow<T>.throttleFirst(intervalMillis: Long): Flow<T> = flow {
    // Each collection gets its own ref starting at 0, so timers are never shared between
    // collectors.
    val lastEmitRef = Ref.LongRef()
    collect(
        ThrottleEmitter(
            lastEmitRef,
            intervalMillis,
            downstream = this@flow
        )
    )
}
