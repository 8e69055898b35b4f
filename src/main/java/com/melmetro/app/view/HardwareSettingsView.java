/*
 * Builds a settings row by inflating a fixed layout into this frame. XML attributes can then
 * override the description text, the cta text, this view's background and the icon's background.
 * Each attribute is applied only when it is set, so anything left out keeps what the layout
 * defines.
 */
package com.melmetro.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.widget.UserEventFrameLayout;

public class HardwareSettingsView extends UserEventFrameLayout {

    public HardwareSettingsView(Context context) {
        super(context);
        initViews(context, null);
    }

    public HardwareSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public HardwareSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    public final void initViews(final Context context, final AttributeSet attrs){
        // The layout is attached to this view as its parent, so the findViewById lookups below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.hardware_settings_view, this, true);
        TextView descriptionView = (TextView) findViewById(R.id.description);
        TextView ctaView = (TextView) findViewById(R.id.cta);
        View iconView = findViewById(R.id.hardware_icon);

        // The one-argument constructor passes null here, which leaves the inflated layout
        // unchanged.
        if (null != attrs){
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.HardwareSettingsView);
            if (typedArray.hasValue(2)) descriptionView.setText(typedArray.getString(2));
            if (typedArray.hasValue(1)) ctaView.setText(typedArray.getString(1));
            if (typedArray.hasValue(0)) setBackground(typedArray.getDrawable(0));
            if (typedArray.hasValue(3)) iconView.setBackground(typedArray.getDrawable(3));
            typedArray.recycle();
        }
    }
}
