/*
 * Turns API view descriptions into Android views. buildViews maps each entry of a ViewGroup to a
 * ConfiguredView in the same order. buildView picks the widget type from the description, applies
 * its frame through FrameConfigurator.applyFrame, styles text through the shared
 * TextStyleConfigurator and sets any background color. The populate methods fill existing
 * ImageViews and TextViews directly.
 */
package com.melmetro.app.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.Rectangle;
import com.melmetro.app.fetchers.api.skapi.View;
import com.melmetro.app.fetchers.api.skapi.ViewGroup;

import java.util.ArrayList;

public class ViewBuilder {
    /**
     * Sentinel gravity value that leaves the TextView's own gravity untouched.
     */
    public static final int NO_GRAVITY = -1;

    public TextStyleConfigurator textStyleConfigurator;

    /**
     * Pairs a built view with the result of FrameConfigurator.applyFrame, which stays false when
     * the description has no frame.
     */
    public static class ConfiguredView {
        public android.view.View view;
        public boolean frameApplied;
    }

    public ViewBuilder(TextStyleConfigurator textStyleConfigurator) {
        this.textStyleConfigurator = textStyleConfigurator;
    }

    public ArrayList<ConfiguredView> buildViews(Context context, ViewGroup viewGroup) {
        ArrayList<ConfiguredView> arrayList = new ArrayList<>();
        for (View view : viewGroup.views) {
            arrayList.add(buildView(context, view));
        }
        return arrayList;
    }

    public ConfiguredView buildView(Context context, View view) {
        ConfiguredView configuredView = new ConfiguredView();
        // imageUrl wins over text, so a description carrying both becomes an ImageView. One with
        // neither becomes a plain View that gets only its frame and background.
        if (view.imageUrl != null) {
            ImageView imageView = new ImageView(context);
            configuredView.frameApplied = configureImageView(imageView, view);
            configuredView.view = imageView;
        } else if (view.text != null) {
            TextView textView = new TextView(context);
            // 17 = Gravity.CENTER
            configuredView.frameApplied = configureTextViewWithGravity(textView, view, 17);
            configuredView.view = textView;
        } else {
            android.view.View defaultView = new android.view.View(context);
            configuredView.view = defaultView;
            configuredView.frameApplied = configureView(defaultView, view);
        }
        return configuredView;
    }

    public boolean configureImageView(ImageView imageView, View view) {
        boolean frameApplied = false;
        Rectangle rectangle = view.frame;
        if (rectangle != null) {
            frameApplied = FrameConfigurator.applyFrame(rectangle, imageView);
            // FIT_XY stretches the image to fill the framed bounds, and without a frame the
            // ImageView keeps its default scale type.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // onlyRetrieveFromCache(true) makes Glide load only what is already cached, so an uncached
        // URL shows nothing here.
        GlideApp.withView(imageView).load(view.imageUrl).onlyRetrieveFromCache(true).into(imageView);
        applyBackground(imageView, view);
        return frameApplied;
    }

    public boolean configureTextView(TextView textView, View view) {
        return configureTextViewWithGravity(textView, view, NO_GRAVITY);
    }

    public boolean configureTextViewWithGravity(TextView textView, View view, int gravity) {
        boolean frameApplied = false;
        if (view.frame != null) {
            frameApplied = FrameConfigurator.applyFrame(view.frame, textView);
        }
        // The style is applied before the text is set, and a null androidStyle leaves the view's
        // default text appearance.
        if (view.androidStyle != null) {
            this.textStyleConfigurator.applyStyle(view.androidStyle, textView);
        }
        // Turning off font padding drops the extra space above the ascent and below the descent,
        // so the text fits the frame tightly.
        textView.setIncludeFontPadding(false);
        if (gravity != NO_GRAVITY) {
            textView.setGravity(gravity);
        }
        textView.setText(view.text);
        applyBackground(textView, view);
        return frameApplied;
    }

    public boolean configureView(android.view.View view, View attributes) {
        boolean frameApplied = false;
        Rectangle rectangle = attributes.frame;
        if (rectangle != null) {
            frameApplied = FrameConfigurator.applyFrame(rectangle, view);
        }
        applyBackground(view, attributes);
        return frameApplied;
    }

    public void applyBackground(android.view.View view, View attributes) {
        // A null bgColor leaves the existing background in place.
        if (attributes.bgColor != null) {
            view.setBackgroundColor(SKColor.toColorInt(attributes.bgColor));
        }
    }

    public void populateImageView(ImageView imageView, SKAPI.MainImage image) {
        // Unlike configureImageView, these overloads let Glide fetch from the network as well as
        // from the cache.
        GlideApp.withView(imageView).load(image.imageUrl).into(imageView);
    }

    public void populateImageView(ImageView imageView, SKAPI.ChainImage image) {
        GlideApp.withView(imageView).load(image.imageUrl).into(imageView);
    }

    public void populateImageView(ImageView imageView, SKAPI.NotificationImage image) {
        GlideApp.withView(imageView).load(image.imageUrl).into(imageView);
    }

    public void populateTextView(TextView textView, String text) {
        textView.setText(text);
    }
}
