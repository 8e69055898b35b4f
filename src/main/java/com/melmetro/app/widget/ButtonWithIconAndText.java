/*
 * A RelativeLayout that inflates an icon-and-text button layout into itself and offers setters for
 * the icon, text, background, margins and size. The orientation picked at construction chooses one
 * of two layouts and cannot change afterwards. icon and textView are looked up right after
 * inflation, so every setter relies on the constructor having run inflateContent.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;

public class ButtonWithIconAndText extends RelativeLayout {

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    Context context;
    ImageView icon;
    TextView textView;
    private int orientation;

    public ButtonWithIconAndText(Context context) {
        super(context);
        this.context = context;
        this.orientation = ORIENTATION_HORIZONTAL;
        inflateContent(context);
    }

    public ButtonWithIconAndText(Context context, int orientation) {
        super(context);
        this.context = context;
        // orientation must be set before inflateContent, which reads it to pick the layout.
        this.orientation = orientation;
        inflateContent(context);
    }

    public ButtonWithIconAndText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.orientation = ORIENTATION_HORIZONTAL;
        inflateContent(context);
    }

    public ButtonWithIconAndText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.orientation = ORIENTATION_HORIZONTAL;
        inflateContent(context);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setButtonBackground(int resourceID) {
        ButtonWithIconAndText.this.setBackgroundResource(resourceID);
    }

    public void setButtonMargins(int left, int top, int right, int bottom) {
        // This only edits layout params the view already has, so it does nothing before the view
        // has any. Params of a type other than RelativeLayout.LayoutParams throw on the cast.
        RelativeLayout.LayoutParams buttonContainerParams = (RelativeLayout.LayoutParams) ButtonWithIconAndText.this.getLayoutParams();
        if (buttonContainerParams != null) {
            buttonContainerParams.setMargins(left, top, right, bottom);
        }
    }

    public void setIconResource(int resourceID) {
        icon.setImageResource(resourceID);
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        icon.setImageBitmap(iconBitmap);
    }

    public void setWidthAndHeight(int width, int height) {
        // This replaces the layout params outright and drops any margins or rules set earlier, so
        // call setButtonMargins after it.
        RelativeLayout.LayoutParams buttonContainerParams = new RelativeLayout.LayoutParams(width, height);
        this.setLayoutParams(buttonContainerParams);
    }

    public CharSequence getButtonText() {
        return textView.getText();
    }

    private void inflateContent(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any value other than ORIENTATION_HORIZONTAL, including unknown ones, picks the second
        // layout.
        if (this.orientation == ORIENTATION_HORIZONTAL) {
            layoutInflater.inflate(R.layout.button_icon_and_text_view, this, true);
        } else {
            layoutInflater.inflate(R.layout.button_icon_and_text_view_2, this, true);
        }
        // Both layouts must define button_icon and button_text, or these fields stay null and the
        // setters throw.
        icon = (ImageView) findViewById(R.id.button_icon);
        textView = (TextView) findViewById(R.id.button_text);
    }
}
