package com.melmetro.app.util;

import android.app.Dialog;

/**
 * Dismisses dialogs that may be null, already dismissed, or attached to a window that is gone.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The dialog's window was already detached (its activity went away).
        }
    }

    /** The same as {@link #dismiss(Dialog)}, under the name some callers use. */
    public static void dismissDialog(Dialog dialog) {
        dismiss(dialog);
    }

    /** The same as {@link #dismiss(Dialog)}, under the name some callers use. */
    public static void dismissSafely(Dialog dialog) {
        dismiss(dialog);
    }
}
