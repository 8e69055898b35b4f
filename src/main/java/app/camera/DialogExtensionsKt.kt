package app.camera

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.melrario.camera.R
import androidx.annotation.StringRes


/**
 * Extension for the [AlertDialog.Builder].
 *
 * Call [localize] with given [textId] and set it into the message field of the builder
 * setMessage function.
 *
 * @receiver Builder does not accept null inputs.
 * @param textId String resource id.
 * @return [AlertDialog.Builder] Builder.
 */
internal fun AlertDialog.Builder.setMessageFromResource(@StringRes textId: Int): AlertDialog.Builder =
    setMessage(localize(textId))

/**
 * Extension for the [AlertDialog.Builder].
 *
 * Call [localize] with given [textId] as a Negative button name.
 * The dialog is cancelled after [action] runs.
 *
 * @receiver Builder does not accept null inputs.
 * @param textId String resource id.
 * @param action Block code of the negative button.
 * @return [AlertDialog.Builder] Builder.
 */
internal fun AlertDialog.Builder.withNegativeButton(
    @StringRes textId: Int,
    action: (DialogInterface) -> Unit
): AlertDialog.Builder {

    // The localized label is resolved once, when the builder is configured.
    return setNegativeButton(
        localize(textId),
    ) { dialogInterface, _ ->
        action(dialogInterface)
        // Cancel runs after the action, so the action still sees an open dialog and any cancel
        // listener fires afterwards.
        dialogInterface.cancel()
    }
}

/**
 * Extension for the [AlertDialog.Builder].
 *
 * Call [localize] with String resource and format arguments in the [args].
 * The [textId] will be a title of the dialog.
 *
 * @receiver Builder does not accept null inputs.
 * @param textId String resource id.
 * @param args use to replace the format string's place holder with data.
 * @return [AlertDialog.Builder] Builder.
 */
internal fun AlertDialog.Builder.withFormattedTitle(
    @StringRes textId: Int,
    vararg args: Any
): AlertDialog.Builder = setTitle(localize(textId, *args))

/**
 * Extension for the [AlertDialog.Builder].
 *
 * Find the button by [view] and buttonId and set its name by textId from resource.
 * Implement the setOnClickListener then call [action].
 *
 * @receiver Builder does not accept null inputs.
 * @param view find button by its id from the view.
 * @param buttonId the id of the button.
 * @param textId String resource id.
 * @param action invoked when the button is clicked.
 * @return [AlertDialog.Builder] Builder.
 */
internal fun AlertDialog.Builder.bindButton(
    view: View,
    buttonId: Int,
    @StringRes textId: Int,
    action: () -> Unit
): AlertDialog.Builder {
    // Throws if the view has no Button with buttonId.
    view.findViewById<Button>(buttonId)!!.run {
        // Uses the builder's context getString directly instead of localize, so no format
        // arguments are applied.
        text = this@bindButton.context.getString(textId)
        setOnClickListener {
            action()
        }
    }

    return this
}

/**
 * Extension for the [AlertDialog.Builder].
 *
 * Creates and shows the dialog, styling its positive and negative buttons once shown.
 *
 * @param context the caller's context.
 */
internal fun AlertDialog.Builder.showDialog(context: Context): AlertDialog {
    val alertDialog = create()
    // Nulled after the first show so the listener drops its reference to the dialog and restyling
    // happens only once.
    var dialog: AlertDialog? = alertDialog

    alertDialog.setOnShowListener {
        // Buttons exist only after show, hence styling inside the show listener; a dialog without
        // a positive or negative button makes this throw.
        dialog ?: return@setOnShowListener
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).setTextAppearance(R.style.MainBtn)
        dialog!!.getButton(AlertDialog.BUTTON_NEGATIVE).setTextAppearance(R.style.MainBtnCancel)
        dialog = null
    }

    alertDialog.show()
    return alertDialog
}

/**
 * Extension for the [AlertDialog.Builder].
 *
 * Call [localize] with given [textId] as a Positive button name.
 *
 * @receiver Builder does not accept null inputs.
 * @param textId String resource id.
 * @param action Block code of the Positive button.
 * @return [AlertDialog.Builder] Builder.
 */
internal fun AlertDialog.Builder.withPositiveButton(
    @StringRes textId: Int,
    action: (DialogInterface) -> Unit
): AlertDialog.Builder {
    return setPositiveButton(
        localize(textId)
    ) { dialogInterface, _ ->
        action(dialogInterface)
    }
}
