package com.melmetro.app.model

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import app.result2.Result2

/**
 * Turns Glide's callbacks into one result for a suspended coroutine.
 */
class BitmapTarget(private val continuation: CancellableContinuation<Result2<Bitmap>>) :
    CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Resume the coroutine with the loaded bitmap
        if(continuation.isActive){
            continuation.resume(Result2.Success(resource))
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // Nothing to release when the load is cleared
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // Resume the coroutine with a failure
        if(continuation.isActive){
            // Glide passes no cause here, so the failure carries a generic exception.
            continuation.resume(Result2.Failure(Exception("Failed to load Bitmap")))
        }
    }
}
