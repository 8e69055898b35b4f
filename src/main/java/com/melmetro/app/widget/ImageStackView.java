package com.melmetro.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;
import com.melmetro.app.util.FrameConfigurator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A stack of images drawn on top of each other, each placed by the frame of its ImageViewInfo.
 * setImages lays out one ImageView per image; the bitmaps arrive later through setBitmap, keyed by
 * the image url, and setBitmap tells when every image of the stack has its bitmap.
 */
public class ImageStackView extends RelativeLayout {

    private final ArrayList<ImageViewInfo> images = new ArrayList<>();
    private final HashMap<String, ImageView> viewsByUrl = new HashMap<>();
    private final HashMap<String, Bitmap> bitmapsByUrl = new HashMap<>();
    private FrameConfigurator frameConfigurator;

    public ImageStackView(Context context) {
        super(context);
    }

    public ImageStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageStackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFrameConfigurator(FrameConfigurator frameConfigurator) {
        this.frameConfigurator = frameConfigurator;
    }

    public FrameConfigurator getFrameConfigurator() {
        return frameConfigurator;
    }

    /**
     * Replaces the stack with one image view per entry, in order, so later entries draw on top. A
     * null list leaves the stack empty.
     */
    public void setImages(List<ImageViewInfo> imageInfos) {
        clearAllImages();
        if (imageInfos == null) {
            return;
        }
        for (ImageViewInfo info : imageInfos) {
            ImageView imageView = new ImageView(getContext());
            addView(imageView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (info.frame != null) {
                FrameConfigurator.applyFrame(info.frame, imageView);
            }
            images.add(info);
            if (info.imageUrl != null) {
                viewsByUrl.put(info.imageUrl, imageView);
            }
        }
    }

    /**
     * Shows the bitmap in the image view of that url. Returns true once every image of the stack
     * has a bitmap.
     */
    public boolean setBitmap(String imageUrl, Bitmap bitmap) {
        ImageView imageView = viewsByUrl.get(imageUrl);
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
            bitmapsByUrl.put(imageUrl, bitmap);
        }
        return complete();
    }

    /** Whether every image of the stack has its bitmap. */
    public boolean complete() {
        for (ImageViewInfo info : images) {
            if (info.imageUrl == null || !bitmapsByUrl.containsKey(info.imageUrl)) {
                return false;
            }
        }
        return true;
    }

    public void clearAllImages() {
        removeAllViews();
        images.clear();
        viewsByUrl.clear();
        bitmapsByUrl.clear();
    }
}
