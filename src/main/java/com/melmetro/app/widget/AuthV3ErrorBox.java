/*
 * White, centred error label that stays hidden until it gets non-empty text; every constructor
 * styles it the same way, and setError both sets the text and decides whether the box is shown.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.melmetro.app.R;

public class AuthV3ErrorBox extends SKTextView {
    public AuthV3ErrorBox(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        applyStyle();
    }

    public AuthV3ErrorBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyStyle();
    }

    public AuthV3ErrorBox(Context context) {
        super(context);
        applyStyle();
    }

    public final void applyStyle() {
        setBackgroundResource(R.drawable.auth_v3_error_box_background);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.white));
        setTextSize(16.0f);
        applyTypeface(4);
        // Starts hidden so an empty box takes no layout space before the first error.
        setVisibility(View.GONE);
    }

    public void setError(String error) {
        setText(error);
        // Null or empty text hides the box; the text is still set first, so an empty string also
        // clears the old message.
        if (!TextUtils.isEmpty(error)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void setError(int resId) {
        setError(getResources().getString(resId));
    }
}
