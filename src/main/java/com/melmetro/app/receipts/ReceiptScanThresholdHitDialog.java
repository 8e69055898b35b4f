/*
 * Shows a dialog saying a scan limit has been reached, with the maxScanCount value formatted into
 * the message. The view is built in the constructor and only attached in onCreate. The yes button
 * dismisses the dialog and then forwards the click to the caller's listener, while the no button
 * only dismisses it.
 */
package com.melmetro.app.receipts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKButton;

public class ReceiptScanThresholdHitDialog extends Dialog{

    private View contentView;

    public ReceiptScanThresholdHitDialog(Context context, int maxScanCount, final View.OnClickListener submitListener){
        super(context, R.style.Theme_Overlay);
        // The layout is inflated with no parent because the dialog has no window yet; onCreate
        // attaches it later.
        contentView = LayoutInflater.from(context).inflate(R.layout.receipt_scan_threshold_hit_dialog, null);
        String msg = String.format(context.getString(R.string.receipt_scan_screen_section_limit_alert_message), maxScanCount);
        ((TextView) contentView.findViewById(R.id.message)).setText(msg);
        ((SKButton) contentView.findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs, so any follow-up
                // action starts with the dialog already gone.
                ReceiptScanThresholdHitDialog.this.dismiss();
                submitListener.onClick(v);
            }
        });

        ((SKButton) contentView.findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiptScanThresholdHitDialog.this.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }
}
