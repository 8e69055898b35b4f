package com.melmetro.app.ftue

/**
 * Constants for FTUE tutorial pages.
 */
class FtuePageConstants {

    companion object {
        // Common layout positions
        const val PAGE_Y_DEFAULT = 0.6059f
        /**
         * Fractions of the screen width or height, 0 to 1, used to place each page's text.
         */
        const val PAGE_X_LEFT = 0.3533f
        const val PAGE_X_CENTER_LEFT = 0.5453f
        const val PAGE_X_CENTER_RIGHT = 0.7533f
        const val PAGE_X_RIGHT = 0.7613f

        // MComm positions
        const val PAGE_Y_LOW = 0.83f
        /**
         * 0.5 puts the text at the horizontal centre.
         */
        const val PAGE_X_CENTER = 0.5f
        const val PAGE_Y_DEFAULT_ALT = 0.6059f
        const val PAGE_X_LEFT_ALT = 0.3533f
        const val PAGE_X_FAR_LEFT = 0.23f
        const val PAGE_X_MID = 0.39f
    }

    /**
     * Represents a single page in the FTUE tutorial flow.
     * 
     * @param img Drawable resource ID for the page image
     * @param text Localized text to display
     * @param positionX Horizontal position
     * @param positionY Vertical position
     */
    data class PageDataModel(
        val img: Int,
        val text: String,
        val positionX: Float,
        val positionY: Float
    )
}
