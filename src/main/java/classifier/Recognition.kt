package classifier

import android.graphics.RectF

class Recognition (
    /**
     * A unique identifier for what has been recognized. Specific to the class, not the instance of the object.
     */
    val id: String,

    /**
     * Display name for the recognition.
     */
    val title: String,

    /**
     * A sortable score for how good the recognition is relative to others. Higher should be better.
     */
    val confidence: Float,

    /**
     * Optional location within the source image for the location of the recognized object.
     */
    var location: RectF?
){

    /**
     * Builds "[id] title (xx.x%) location", dropping trailing whitespace.
     */
    override fun toString(): String {
        var resultString = ""
        if (id != null) {
            resultString += "[$id] "
        }

        if (title != null) {
            resultString += "$title "
        }

        // Confidence is scaled to percent, e.g. 0.873 prints as "(87.3%)".
        val confidenceInPercent = String.format("(%.1f%%) ", confidence * 100.0f)

        resultString += confidenceInPercent

        if (location != null) {
            resultString += "$location "
        }

        // Trims every trailing character up to and including a space, not just the blank after the
        // last part.
        return resultString.trim { it <= ' ' }
    }
}
