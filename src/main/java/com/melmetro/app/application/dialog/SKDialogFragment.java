package com.melmetro.app.application.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;

/**
 * Alert dialog shown by DialogsManager: an optional title, a message and one or two buttons. Button
 * listeners get a weak reference to the dialog and close it with dismissDialog.
 */
public class SKDialogFragment extends DialogFragment {

    /**
     * Called once the dialog has gone, whichever way it was closed.
     */
    public interface DialogListener {
        void onDialogDismissed();
    }

    public static final String TAG = "SKDialogFragment";

    private String title;
    private String message;
    private String positiveText;
    private DialogsManager.DialogButtonClickListener positiveListener;
    private String negativeText;
    private DialogsManager.DialogButtonClickListener negativeListener;
    private DialogListener dismissListener;

    static SKDialogFragment newInstance(boolean cancelable, String title, String message,
                                        String positiveText, DialogsManager.DialogButtonClickListener positiveListener,
                                        String negativeText, DialogsManager.DialogButtonClickListener negativeListener,
                                        DialogListener dismissListener) {
        SKDialogFragment fragment = new SKDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.positiveText = positiveText;
        fragment.positiveListener = positiveListener;
        fragment.negativeText = negativeText;
        fragment.negativeListener = negativeListener;
        fragment.dismissListener = dismissListener;
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // An empty title is left out like a missing one.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        final WeakReference<SKDialogFragment> ref = new WeakReference<>(this);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> onButton(positiveListener, ref));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> onButton(negativeListener, ref));
        }
        return builder.create();
    }

    private static void onButton(DialogsManager.DialogButtonClickListener listener, WeakReference<SKDialogFragment> ref) {
        // A button without a listener just closes the dialog.
        if (listener != null) {
            listener.onClick(ref);
        } else {
            dismissDialog(ref);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            DialogListener listener = dismissListener;
            dismissListener = null;
            listener.onDialogDismissed();
        }
    }

    /**
     * Closes the dialog the reference points at; a cleared or empty reference does nothing.
     */
    public static void dismissDialog(WeakReference<?> dialogRef) {
        Object dialog = dialogRef != null ? dialogRef.get() : null;
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }
}
