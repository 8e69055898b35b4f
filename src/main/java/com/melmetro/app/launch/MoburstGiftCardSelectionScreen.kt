package com.melmetro.app.launch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlinx.coroutines.suspendCancellableCoroutine

// Suspends until the animator ends; resumes only if it was not cancelled.
suspend fun Animator.awaitEnd() = suspendCancellableCoroutine<Unit> { continuation ->
    continuation.invokeOnCancellation { cancel() }
    // The flag records a cancel because onAnimationEnd also runs after onAnimationCancel.
    addListener(object : AnimatorListenerAdapter() {
        private var endNormally = true

        override fun onAnimationCancel(animation: Animator) {
            endNormally = false
        }

        override fun onAnimationEnd(animation: Animator) {
            // Removing the listener keeps a restarted animator from resuming this continuation
            // again.
            animation.removeListener(this)
            // If the coroutine was already cancelled, invokeOnCancellation cancelled the animator,
            // and this end callback must not resume it.
            if (continuation.isActive) {
                if (endNormally) {
                    continuation.resume(Unit, onCancellation = {})
                } else {
                    // A cancelled animation cancels the waiting coroutine instead of returning
                    // normally.
                    continuation.cancel()
                }
            }
        }
    })
}
