/*
 * A linear layout whose performClick override only delegates to the superclass; the email screen's
 * touch listener calls performClick on it.
 */
package com.melmetro.app.paypal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class PayPalLinearLayout extends LinearLayout {
    public PayPalLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
