/*
 * Classifies a gesture from its start and end points as a click or one of four drag directions,
 * using the touch slop as the click radius.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.view.ViewConfiguration
import kotlin.math.abs

class SwipeClassifier(touchSlop: Int) {
    /**
     * Comparing squared distances avoids a square root: a slop of 8 gives 64.
     */
    private val slopSquared = touchSlop * touchSlop

    constructor(context: Context) : this(ViewConfiguration.get(context).scaledTouchSlop)

    fun classifySwipe(start: Point2D, end: Point2D): GestureType {
        val deltaX = end.x - start.x
        val deltaY = end.y - start.y

        val distanceSquared = deltaX * deltaX + deltaY * deltaY
        // Movement shorter than the slop counts as a click, while movement of exactly the slop is
        // already a drag.
        if (distanceSquared < slopSquared) return GestureType.CLICK

        val absoluteX = abs(deltaX)
        val absoluteY = abs(deltaY)
        // The dominant axis decides, and a tie goes horizontal. A delta of (20,-20) gives
        // DRAG_RIGHT and (6,-20) gives DRAG_UP, because negative y means up in screen coordinates.
        return if (deltaX >= 0f) {
            when {
                deltaY >= 0f -> if (absoluteX >= absoluteY) {
                    GestureType.DRAG_RIGHT
                } else GestureType.DRAG_DOWN

                else ->
                    if (absoluteX >= absoluteY) {
                        GestureType.DRAG_RIGHT
                    } else GestureType.DRAG_UP
            }
        } else {
            when {
                deltaY >= 0f -> if (absoluteX >= absoluteY) GestureType.DRAG_LEFT else GestureType.DRAG_DOWN
                else -> if (absoluteX >= absoluteY) GestureType.DRAG_LEFT else GestureType.DRAG_UP
            }
        }
    }
}
