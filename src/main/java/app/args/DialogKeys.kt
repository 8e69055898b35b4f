/*
 * Holds the single string key under which a dialog's mode is stored.
 */
package app.args

object DialogKeys {
    const val dialogMode = "DIALOG_MODE_PARAM"
}
