/*
 * Dialog that shows a caller-supplied view pinned to the bottom of the screen, as wide as the
 * screen and as tall as its content. Cancelling is enabled only when a cancel listener is
 * supplied.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.melmetro.app.R;
import com.melmetro.app.util.FrameConfigurator;

/**
 * This class is used to display bottom aligned dialog
 */
public class BottomSheetDialog2 extends Dialog {
    public View contentView;

    /**
     * A null listener makes the dialog non-cancelable, so back presses and outside touches are
     * ignored and the owner must dismiss it.
     */
    public BottomSheetDialog2(Context context, View view, OnCancelListener onCancelListener){
        super(context, R.style.BottomSheet_Dialog);

        if (onCancelListener != null) {
            this.setCancelable(true);
            this.setOnCancelListener(onCancelListener);
        } else {
            this.setCancelable(false);
        }

        this.contentView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(contentView);

        // Window attributes are set in onCreate, after setContentView, and onCreate runs when the
        // dialog is first shown.
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = FrameConfigurator.getScreenWidth(getContext());
        this.getWindow().setAttributes(layoutParams);
    }
}
