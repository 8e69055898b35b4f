package app.camera

import android.content.Context
import android.content.res.Resources
import com.melrario.camera.SceneSDK
import androidx.annotation.StringRes
import java.util.IllegalFormatException

/**
 *  Returns the string of [textId] from the app context, formatted with [args] when any are given.
 *
 *  @param textId the string resource ID
 *  @param args formatting parameters
 *  @return the String of the [textId]; the unformatted text when formatting fails.
 */
fun localize(@StringRes textId: Int, vararg args: Any): String {
    val inputArgs = args
    try {
        // Looks up the entry name only; a NotFoundException is swallowed and the result is unused.
        SceneSDK.appContext.resources?.getResourceEntryName(textId)
    } catch (e: Resources.NotFoundException) {
        // A missing resource name is ignored.
    }

    // A textId of 0 gives null text, and the non-null assertion at the end then throws.
    val text: String? = if (textId != 0) {
        SceneSDK.appContext.getString(textId)
    } else {
        null
    }
    if (text != null && args.isNotEmpty()) {
        return try {
            // Example: "%1$d items" with 3 gives "3 items"; a mismatched argument returns the raw
            // text.
            String.format(text, args = inputArgs)
        } catch (e: IllegalFormatException) {
            e.printStackTrace()
            text
        }
    }

    return text!!
}

/**
 *  Extension for the [Context].
 *
 *  Use to get the string resource by name in the receiver's package.
 *  @param name the string resource name
 *  @param args formatting parameters
 *  @return the String, unformatted when formatting fails, or an empty string if not found
 */
internal fun Context.localizeByName(name: String, vararg args: Any): String? {
    val inputArgs = args
    val id: Int? = SceneSDK.appContext.resources?.getIdentifier(
        name,
        "string",
        packageName,
    )

    // An id of 0 or a missing resources object yields an empty string rather than null.
    return if (id != null && id > 0) {
        val text: String? = if (id != 0) {
            SceneSDK.appContext.getString(id)
        } else {
            null
        }

        if (text != null && args.isNotEmpty()) {
            try {
                String.format(text, args = inputArgs)
            } catch (e: IllegalFormatException) {
                e.printStackTrace()
                text
            }
        } else {
            text
        }
    } else {
        ""
    }
}
