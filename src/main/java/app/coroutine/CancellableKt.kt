@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.InternalCoroutinesApi

/**
 * Any Throwable from block, including Errors, fails completion and then still reaches the caller.
 * Normal return leaves completion alone.
 */
inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        resumeWithFailure(completion, e)
    }
}

// Fails the completion with the error, then rethrows it to the caller
fun resumeWithFailure(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    // Rethrown after completion has already received the failure, so both see the same Throwable.
    throw e
}

/**
 * Resumes this continuation through its interceptor in a cancellable way;
 * errors are reported to [fatalCompletion].
 */
fun Continuation<Unit>.startParentCoroutineNow(fatalCompletion: Continuation<*>) = runSafely(fatalCompletion) {
    intercepted().resumeCancellableWith(Result.success(Unit))
}

/**
 * Creates a coroutine from this suspending block and starts it in a cancellable way.
 */
@InternalCoroutinesApi
fun <T> (suspend () -> T).startCancellable(completion: Continuation<T>) = runSafely(completion) {
    createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
}

/**
 * Creates a coroutine from this suspending block with its [receiver] and starts it in a cancellable way.
 */
fun <R, T> (suspend (R) -> T).createCoroutineFromSuspend(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((Throwable) -> Unit)? = null
) = runSafely(completion) {
    // onCancellation is passed straight to resumeCancellableWith. The default null registers no
    // handler.
    createCoroutineUnintercepted(receiver, completion).intercepted()
        .resumeCancellableWith(Result.success(Unit), onCancellation)
}
