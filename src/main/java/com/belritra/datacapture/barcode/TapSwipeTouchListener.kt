/*
 * Touch listener that lets an optional GestureDetector consume events first and otherwise treats
 * each ACTION_DOWN as a click.
 */
package com.belritra.datacapture.barcode

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class TapSwipeTouchListener : View.OnTouchListener {

    var gestureDetector: GestureDetector? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (gestureDetector?.onTouchEvent(event) == true) return true

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The click fires on press rather than release, and returning true keeps the rest
                // of the gesture's events coming to this listener.
                v.performClick()
                return true
            }
        }

        // Any other event that was not consumed returns false and is left to the view's own
        // handling.
        return false
    }
}
