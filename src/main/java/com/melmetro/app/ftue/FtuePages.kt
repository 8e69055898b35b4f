/*
 * Builds the list of tutorial pages, each an image, a localized caption and a fractional x/y
 * position, for whichever FTUE lesson the state manager reports as in progress. The kicks lesson
 * is checked first, then the mcomm lesson, and if neither is in progress the list is empty. Every
 * caption is resolved through the given Context when this runs, so the text follows the current
 * locale, and a new list is built on each call.
 */
package com.melmetro.app.ftue

import android.content.Context
import com.melmetro.app.R
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_X_CENTER
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_X_CENTER_LEFT
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_X_CENTER_RIGHT
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_X_FAR_LEFT
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_X_LEFT
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_X_LEFT_ALT
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_X_MID
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_X_RIGHT
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_Y_DEFAULT
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_Y_DEFAULT_ALT
import com.melmetro.app.ftue.FtuePageConstants.Companion.PAGE_Y_LOW
import com.melmetro.app.ftue.FtuePageConstants.PageDataModel

/**
 * Builds the tutorial pages for the FTUE lesson in progress; empty when there is none.
 */
fun createPages(context: Context, ftueStateManager: FtueStateManager): List<PageDataModel> {
    // The branches are tested in order, so when both lessons report in progress, only the kicks
    // pages are returned.
    return when {
        // There are five pages, all at y 0.6059. The first three share the receipt image while x
        // steps 0.3533, 0.5453 and 0.7533. The fourth, at 0.7613, and the fifth, back at 0.3533,
        // each use their own image.
        ftueStateManager.isKicksLessonInProgress -> {
            listOf(
                PageDataModel(
                    R.drawable.ftue_kicks_walkin_scan_receipt_v2, context.getString(R.string.ftue_ftue_kicks_walk_through_text_1),
                    PAGE_X_LEFT, PAGE_Y_DEFAULT
                ),
                PageDataModel(
                    R.drawable.ftue_kicks_walkin_scan_receipt_v2, context.getString(R.string.ftue_ftue_kicks_walk_through_text_2),
                    PAGE_X_CENTER_LEFT, PAGE_Y_DEFAULT
                ),
                PageDataModel(
                    R.drawable.ftue_kicks_walkin_scan_receipt_v2, context.getString(R.string.ftue_ftue_kicks_walk_through_text_3),
                    PAGE_X_CENTER_RIGHT, PAGE_Y_DEFAULT
                ),
                PageDataModel(
                    R.drawable.ftue_kicks_linked_card_v2, context.getString(R.string.ftue_ftue_kicks_walk_through_text_4),
                    PAGE_X_RIGHT, PAGE_Y_DEFAULT
                ),
                PageDataModel(
                    R.drawable.ftue_kicks_online_v2, context.getString(R.string.ftue_ftue_kicks_walk_through_text_5),
                    PAGE_X_LEFT, PAGE_Y_DEFAULT
                )
            )
        }
        // There are three pages, all using the ftue_mcomm drawable. The first is centered at x 0.5
        // and placed low, at y 0.83.
        ftueStateManager.isMcommLessonInProgress -> {
            listOf(
                PageDataModel(
                    R.drawable.ftue_mcomm, context.getString(R.string.ftue_mcomm_text_1),
                    PAGE_X_CENTER, PAGE_Y_LOW
                ),
                PageDataModel(
                    R.drawable.ftue_mcomm, context.getString(R.string.ftue_mcomm_text_2),
                    PAGE_X_LEFT_ALT, PAGE_Y_DEFAULT_ALT
                ),
                PageDataModel(
                    R.drawable.ftue_mcomm, context.getString(R.string.ftue_mcomm_text_3),
                    PAGE_X_MID, PAGE_X_FAR_LEFT
                )
            )
        }
        else -> emptyList()
    }
}
