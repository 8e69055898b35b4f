/*
 * Dialog that shows a caller-supplied view in the Theme_Overlay style, attaching the view in
 * onCreate, that is, on first show.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melmetro.app.R;

/**
 * This class is used to display center aligned dialog
 */
public class OverlayDialog extends Dialog {

    public View contentView;

    /**
     * This constructor always makes the dialog non-cancelable.
     */
    public OverlayDialog(Context context, View view){
        super(context, R.style.Theme_Overlay);
        this.setCancelable(false);
        contentView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(contentView);
    }

    /**
     * The dialog is cancelable only when a listener is given; with null it behaves like the
     * two-argument constructor.
     */
    public OverlayDialog(Context context, View view, OnCancelListener onCancelListener){
        super(context, R.style.Theme_Overlay);

        if (onCancelListener != null) {
            this.setCancelable(true);
            this.setOnCancelListener(onCancelListener);
        } else {
            this.setCancelable(false);
        }
        contentView = view;
    }
}
