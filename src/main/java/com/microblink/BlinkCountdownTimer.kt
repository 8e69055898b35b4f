package com.microblink

import com.microblink.core.internal.Scopes
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

/**
 * Counts down [millisInFuture] on the application scope, reporting the time left every
 * [countDownInterval] and calling the finish block once the time is up. Starting again restarts
 * the count; cancelling stops it without calling the finish block.
 */
class BlinkCountdownTimer(
    private val millisInFuture: Long,
    private val countDownInterval: Long
) {

    private var job: Job? = null

    @Synchronized
    fun start(onTick: (Long) -> Unit, onFinish: () -> Unit) {
        job?.cancel()
        job = Scopes.applicationScope.launch {
            FlowCountdownTimer(millisInFuture.milliseconds, countDownInterval.milliseconds).collect { remaining ->
                onTick(remaining.inWholeMilliseconds)
            }
            onFinish()
        }
    }

    @Synchronized
    fun cancel() {
        job?.cancel()
        job = null
    }
}
