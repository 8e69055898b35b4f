package com.melmetro.app.util

import android.content.Context
import com.melmetro.app.R
import formatting.KickTypeFormatter

/**
 * Kick amount texts of the tiles: the amount with grouping ("1,500"; other wording as given),
 * alone or followed by the word kicks.
 */
class StringUtil {
    companion object {
        fun formatKickAmount(kickAmount: String?, context: Context): String =
            KickTypeFormatter.format(kickAmount)

        fun formatKicksText(kickAmount: String?, context: Context): String =
            formatKickAmount(kickAmount, context) + " " + context.getString(R.string.kicks)
    }
}
