/*
 * Shows a horizontal progress bar followed by a fixed-width label holding the current progress and
 * maximum as numbers. setProgress and setMax each store their value and call updateViews.
 * updateViews pushes both stored values to the bar and re-formats the label.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import dimension.DimensionUtils

class ProgressCountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    //region Properties
    val progressBar: ProgressBar
    val countText: TextView

    private var progress = 0

    private var max = 0
    //endregion

    //region Initialization
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            isIndeterminate = false
            // MATCH_PARENT width with weight 1 lets the bar fill whatever horizontal space the 36
            // dp label and its 8 dp margin leave.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(7), 1f)
            setBackgroundResource(R.drawable.progressbar_background)
            progressDrawable = context.getDrawable(R.drawable.progressbar_progress)
        }.also(::addView)

        countText = TextView(context).apply {
            layoutParams = LayoutParams(DimensionUtils.dpToPx(36), LayoutParams.WRAP_CONTENT).apply {
                leftMargin = DimensionUtils.dpToPx(8)
            }
            gravity = Gravity.END
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }.also(::addView)
    }
    //endregion

    private fun updateViews() {
        // The maximum is applied before the progress because ProgressBar clamps progress to its
        // max. If setProgress(5) runs while max is still 0, the bar shows 0, and a later
        // setMax(10) re-applies the stored 5.
        progressBar.max = max

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true)
        }
        else {
            progressBar.progress = progress
        }

        val countFormat = context.getString(R.string.progressbar_count_format)
        countText.text = String.format(countFormat, progress, max)
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        updateViews()
    }

    fun setMax(max: Int) {
        this.max = max
        updateViews()
    }
}
