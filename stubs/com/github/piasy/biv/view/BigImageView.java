package com.github.piasy.biv.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for BigImageViewer's BigImageView (served only from JitPack, not Maven Central): a plain
 * container view, enough for the layouts and bindings that hold one; showImage shows the picture
 * in a plain ImageView child (no tiling or zoom).
 */
public class BigImageView extends FrameLayout {

    public BigImageView(Context context) {
        super(context);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showImage(Uri uri) {
        ImageView image = getChildCount() > 0 && getChildAt(0) instanceof ImageView
                ? (ImageView) getChildAt(0) : null;
        if (image == null) {
            image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        image.setImageURI(uri);
    }
}
