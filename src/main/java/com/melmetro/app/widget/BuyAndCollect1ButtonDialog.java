/*
 * A non-cancelable overlay dialog with a title and one OK button. It is built in the constructor,
 * so callers can reach the button through getButton1 and attach its click handler before showing
 * the dialog.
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

public class BuyAndCollect1ButtonDialog extends Dialog {
    View contentView;
    SKButton button1;

    public BuyAndCollect1ButtonDialog(Context context, String titleString) {
        super(context, R.style.Theme_Overlay);
        this.setCancelable(false);
        // It is inflated with no parent, so the root's own layout attributes are not applied;
        // setContentView attaches the view in onCreate.
        RelativeLayout content = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.buy_and_collect_unenroll_success_prompt, null);
        TextView title = (TextView) content.findViewById(R.id.title);
        title.setText(titleString);
        button1 = (SKButton) content.findViewById(R.id.ok_button);
        contentView = content;
    }

    public SKButton getButton1() {
        return button1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(contentView);
    }
}
