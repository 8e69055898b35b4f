/*
 * A dialog pinned to the bottom of the screen that shows a view the caller supplies. It can be
 * cancelled only when a cancel listener is given.
 */
package com.melmetro.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.melmetro.app.R;
import com.melmetro.app.util.FrameConfigurator;

public class BottomSheetDialog extends Dialog {
    private View contentView;

    public BottomSheetDialog(Context context, View contentView, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.BottomSheet_Dialog);
        // With a null listener the dialog is not cancelable, so neither back nor an outside tap
        // dismisses it.
        if (cancelListener != null) {
            this.setCancelable(true);
            this.setOnCancelListener(cancelListener);
        } else {
            this.setCancelable(false);
        }
        this.contentView = contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // The window is adjusted after setContentView: its height wraps the content, gravity
        // anchors it to the bottom, and its width comes from FrameConfigurator.maxScreenWidth.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.width = FrameConfigurator.maxScreenWidth(getContext());
        getWindow().setAttributes(params);
    }
}
