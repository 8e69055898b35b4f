package com.melmetro.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;

/**
 * Overlay dialog with a spinner and a message, shown while a buy-and-collect request runs. It
 * cannot be cancelled; the caller dismisses it when the request ends.
 */
public class BuyAndCollectProgressDialog extends Dialog {
    private final String message;

    public BuyAndCollectProgressDialog(Context context, String message) {
        super(context, R.style.Theme_Overlay);
        this.setCancelable(false);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(getContext()));
        TextView messageView = new TextView(getContext());
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(message);
        content.addView(messageView);
        setContentView(content);
    }
}
