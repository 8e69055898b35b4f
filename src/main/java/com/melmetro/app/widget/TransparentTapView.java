/*
 * A blank View that shows a ButtonDrawable background built from startColor and endColor, but only
 * while it has a click listener.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melmetro.app.R;

import com.melmetro.app.graphics.ButtonDrawable;

public class TransparentTapView extends View {
    
    public int startColor;
    public int endColor;
    
    public TransparentTapView(Context context) {
        this(context, null);
    }
    
    @Override
    public void setOnClickListener(OnClickListener click) {
        super.setOnClickListener(click);
        // Passing null removes the background, so clearing the listener also clears the tint.
        if (click != null) {
            ButtonDrawable tint = new ButtonDrawable();
            tint.setColors(0, startColor, endColor);
            setBackground(tint);
        }
        else {
            setBackground(null);
        }
    }

    public TransparentTapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransparentTapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Both colors come from the same resource, so they match. Change them before
        // setOnClickListener, since they are read only when the listener is set.
        startColor = context.getResources().getColor(R.color.transparentBlack5);
        endColor = context.getResources().getColor(R.color.transparentBlack5);
    }
}
