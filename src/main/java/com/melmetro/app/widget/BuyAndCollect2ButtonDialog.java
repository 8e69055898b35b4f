/*
 * A non-cancelable overlay dialog with a title and two buttons. It is inflated in the constructor,
 * so callers can reach both buttons before the dialog is shown.
 */
package com.melmetro.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;

public class BuyAndCollect2ButtonDialog extends Dialog {
    View contentView;
    SKButton button1;
    SKButton button2;

    public BuyAndCollect2ButtonDialog(Context context, String titleString) {
        super(context, R.style.Theme_Overlay);
        this.setCancelable(false);
        RelativeLayout content = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.buy_and_collect_unlink_card_prompt, null);
        TextView title = (TextView) content.findViewById(R.id.title);
        title.setText(titleString);
        // button1 is the cancel button and button2 the continue button. Neither gets a click
        // handler here, and the dialog cannot be cancelled, so the caller must attach handlers for
        // it ever to close.
        button1 = (SKButton) content.findViewById(R.id.cancel_button);
        button2 = (SKButton) content.findViewById(R.id.continue_button);
        contentView = content;
    }

    public SKButton getButton1() {
        return button1;
    }

    public SKButton getButton2() {
        return button2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(contentView);
    }
}
