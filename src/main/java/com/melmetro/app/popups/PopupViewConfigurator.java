/*
 * Applies a popup element's layout frame and text style, as described in the popup data, to
 * Android views through FrameConfigurator and TextStyleConfigurator.
 */
package com.melmetro.app.popups;

import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.TextStyleConfigurator;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;
import com.melmetro.app.fetchers.api.skapi.TextViewInfo;

public class PopupViewConfigurator {
	private FrameConfigurator frameConfigurator;
	private TextStyleConfigurator textStyleConfigurator;
	
	public PopupViewConfigurator(FrameConfigurator frameConfigurator,
			TextStyleConfigurator textStyleConfigurator) {
		this.frameConfigurator = frameConfigurator;
		this.textStyleConfigurator = textStyleConfigurator;
	}

	/**
	 * Each property is applied only when present, so a missing frame or style leaves the view's
	 * current setting untouched. textViewInfo itself must be non-null.
	 */
	public void setParamsForTextView(TextViewInfo textViewInfo, TextView textView) {
		if (null != textViewInfo.frame) {
			frameConfigurator.applyFrame(textViewInfo.frame, textView);
		}
		if (null != textViewInfo.androidStyle) {
			textStyleConfigurator.applyStyle(textViewInfo.androidStyle, textView);
		}
	}
	
	public void setParamsForImageView(ImageViewInfo imageViewInfo, ImageView imageView) {
		if (null != imageViewInfo.frame) {
			frameConfigurator.applyFrame(imageViewInfo.frame, imageView);
			// FIT_XY stretches the image to fill the frame exactly, ignoring aspect ratio. It is
			// set only when a frame was applied.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
}
