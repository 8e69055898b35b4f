package com.belritra.datacapture.core.internal.sdk.extensions

import callback.Callback
import com.belritra.datacapture.core.internal.sdk.common.async.NativeWrappedFuture

/** Hands the outcome of the native operation to [whenDone], if any, once it completes. */
fun NativeWrappedFuture.awaitResult(whenDone: Callback<in Boolean>?) {
    if (whenDone != null) whenDone { succeeded -> whenDone.run(succeeded) }
}

/** Runs [action], if any, once the native operation completes, whatever its outcome. */
fun NativeWrappedFuture.onComplete(action: Runnable?) {
    if (action != null) whenDone { action.run() }
}
