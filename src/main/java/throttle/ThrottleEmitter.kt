package throttle

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Forwards a value only when at least [intervalMillis] have passed since the last forwarded one.
 */
internal class ThrottleEmitter<T>(
    val lastEmitRef: Ref.LongRef,
    val intervalMillis: Long,
    val downstream: FlowCollector<T>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // This is wall-clock time; if the clock moves back, diff goes negative and values are
        // dropped.
        val now = System.currentTimeMillis()
        val diff = now - lastEmitRef.element
        val canExecute = diff >= intervalMillis
        if (canExecute) {
            // The time is stored before the value is forwarded, so a slow downstream does not
            // delay the next window.
            lastEmitRef.element = now
            downstream.emit(value)
        }
    }
}
