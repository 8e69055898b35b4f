/*
 * Horizontal bar that draws one colored segment per screen to show progress through a sequence of
 * screens. Every constructor reads the colors and gap from XML attributes first. After that, each
 * setScreenProgress call rebuilds all child views from scratch, so the bar keeps no progress state
 * apart from those children. Changing the color or margin fields after construction affects only
 * segments built by later calls.
 */
package com.melmetro.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.melmetro.app.R
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.applyRoundedCorners

class MultiScreenProgressBar : LinearLayout {
    var doneItemColor = 0
    var remainingItemColor = 0
    var itemMargin = 0

    constructor(context: Context) : super(context) {
        readAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs)
    }

    /**
     * Attributes that are absent fall back to white for done segments, black for remaining ones
     * and a 4 dp gap converted to pixels for this view; attrs may be null.
     */
    fun readAttributes(context: Context, attrs: AttributeSet?) {
        try {
            val ta =
                context.obtainStyledAttributes(attrs, R.styleable.MultiScreenProgressBar)
            doneItemColor = ta.getColor(R.styleable.MultiScreenProgressBar_itemDoneColor, Color.WHITE)
            remainingItemColor = ta.getColor(R.styleable.MultiScreenProgressBar_itemRemainingColor, Color.BLACK)
            itemMargin = ta.getDimensionPixelSize(
                R.styleable.MultiScreenProgressBar_itemMargin,
                FrameConfigurator.viewDipsToPixels(
                    4,
                    this,
                ),
            )
            // Recycled only after every value has been read, because a TypedArray must not be used
            // after recycle.
            ta.recycle()
        } catch (e: Exception) {
            // The exception is logged and rethrown, so a failed attribute read still fails
            // construction.
            e.printStackTrace()
            throw e
        }
    }

    // Builds one equally weighted segment per screen; segments up to screenNumber use the done color.
    fun setScreenProgress(screenNumber: Int, totalScreens: Int) {
        // Clearing first stops repeated calls from stacking new segments on top of old ones.
        removeAllViews()
        // With fewer than two screens the bar is left empty, after any earlier segments have been
        // removed.
        if (totalScreens < 2) {
            return
        }
        for (index in 1..totalScreens) {
            val child = View(context)
            // The first and last segments get different applyRoundedCorners flags, and middle
            // segments get none.
            if (index == 1) {
                child.applyRoundedCorners(30, false, false, true, false)
            }
            if (index == totalScreens) {
                child.applyRoundedCorners(30, false, false, false, true)
            }
            // Example: screenNumber 2 of 4 marks segments 1 and 2 done and 3 and 4 remaining; 0
            // marks none done, and any value at or above totalScreens marks all done.
            child.setBackgroundColor(if (index <= screenNumber) doneItemColor else remainingItemColor)
            // A width of zero with weight 1 splits the width equally; the left margin also sits
            // before the first segment, so 4 segments give 4 gaps.
            val lp = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            lp.weight = 1F
            lp.setMargins(itemMargin, 0, 0, 0)
            child.layoutParams = lp
            addView(child)
        }
    }
}
