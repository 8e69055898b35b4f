package app.util

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Gives view models the app's strings, formatted strings, string arrays and plurals without
 * holding a Context of their own.
 */
class ResourceProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    fun getString(@StringRes id: Int): String = context.getString(id)

    fun getFormattedString(@StringRes id: Int, vararg formatArgs: Any?): String =
        context.getString(id, *formatArgs)

    fun getStringArray(@ArrayRes id: Int): Array<String> = context.resources.getStringArray(id)

    /** The plural for the quantity, formatted with the arguments when there are any. */
    fun getQuantityString(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any?): String? =
        if (formatArgs.isEmpty()) {
            context.resources.getQuantityString(id, quantity)
        } else {
            context.resources.getQuantityString(id, quantity, *formatArgs)
        }
}
