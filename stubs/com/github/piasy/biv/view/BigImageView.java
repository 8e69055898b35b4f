package com.github.piasy.biv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for BigImageViewer's BigImageView (served only from JitPack, not Maven Central): a plain
 * container view, enough for the layouts and bindings that hold one.
 */
public class BigImageView extends FrameLayout {

    public BigImageView(Context context) {
        super(context);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
