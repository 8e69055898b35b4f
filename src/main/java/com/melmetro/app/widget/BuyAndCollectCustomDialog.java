/*
 * An overlay dialog that shows a view supplied by the caller and attaches it in onCreate.
 */
package com.melmetro.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.melmetro.app.R;

public class BuyAndCollectCustomDialog extends Dialog {
    View contentView;

    /**
     * This form can never be cancelled.
     */
    public BuyAndCollectCustomDialog(Context context, View customContent) {
        super(context, R.style.Theme_Overlay);
        this.setCancelable(false);
        contentView = customContent;
    }

    public BuyAndCollectCustomDialog(Context context, View customContent, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.Theme_Overlay);
        // The dialog can be cancelled only when a listener is given. Passing null behaves like the
        // two-argument constructor.
        if (cancelListener != null) {
            this.setCancelable(true);
            this.setOnCancelListener(cancelListener);
        } else {
            this.setCancelable(false);
        }
        contentView = customContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(contentView);
    }

}
