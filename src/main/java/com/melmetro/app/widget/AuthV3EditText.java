/*
 * Auth text field whose background callers swap between an error drawable and the normal selector
 * drawable; neither call is undone automatically.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melmetro.app.R;

public class AuthV3EditText extends SKEditText {
    public AuthV3EditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public AuthV3EditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AuthV3EditText(Context context) {
        super(context);
    }

    /**
     * Replaces the whole background, so the selector's state-based look stays gone until
     * showDefaultBackground runs.
     */
    public void showErrorBackground() {
        setBackgroundResource(R.drawable.auth_v3_text_field_error);
    }

    public void showDefaultBackground() {
        setBackgroundResource(R.drawable.auth_v3_text_field_selector);
    }
}
