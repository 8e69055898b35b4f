package com.microblink.digital.login;

import android.content.DialogInterface;

/**
 * Alert dismiss listener, which closes the dialog
 */
public final class DismissClickListener implements
        DialogInterface.OnClickListener {
    /**
     * Ignores which button was pressed and just closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
