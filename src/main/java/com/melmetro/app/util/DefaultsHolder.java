/*
 * Takes a snapshot of a View's visibility, layout params and background. For a TextView it also
 * keeps the text colours, typeface, pixel text size and text, and for an ImageView the drawable.
 * restoreTo writes those values back, so build the holder before changing a view and call
 * restoreTo to undo the changes.
 */
package com.melmetro.app.util;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class DefaultsHolder {
	
	public float density;
	public int visibility;
	public ViewGroup.LayoutParams layoutParams;
	public Drawable background;
	public String text;
	public Typeface typeface;
	public float textSize;
	public ColorStateList textColors;
	public Drawable imageDrawable;

	public DefaultsHolder(View view) {
		// Screen density at the time of the snapshot.
		density = view.getResources().getDisplayMetrics().density;
		visibility = view.getVisibility();
		layoutParams = view.getLayoutParams();
		background = view.getBackground();
		if(view instanceof TextView) {
			saveText((TextView) view);
		}
		if(view instanceof ImageView) {
			saveImage((ImageView) view);
		}
	}
	
	public final void saveText(TextView view) {
		textColors = view.getTextColors();
		typeface = view.getTypeface();
		textSize = view.getTextSize();
		CharSequence seq = view.getText();
		// Converting to String drops any spans in the shown text; a null CharSequence stays null.
		text = (seq != null) ? seq.toString() : null; 
	}
	public final void saveImage(ImageView view) {
		imageDrawable = view.getDrawable();
	}
	public void restoreTo(View view) {
		view.setVisibility(visibility);
		// A view never given layout params has null here, and setLayoutParams rejects null, so in
		// that case the view's current params are kept.
		if(layoutParams != null) {
			view.setLayoutParams(layoutParams);
		}
		// The background is written back even when it is null, which clears any background set
		// after the snapshot.
		view.setBackground(background);
		if(view instanceof TextView) {
			restoreText((TextView) view);
		}
		if(view instanceof ImageView) {
			restoreImage((ImageView) view);
		}
	}
	public final void restoreText(TextView textView) {
		textView.setTextColor(textColors);
		textView.setTypeface(typeface);
		// stored size is in pixels; apply it as pixels
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setText(text);
	}
	public final void restoreImage(ImageView imageView) {
		imageView.setImageDrawable(imageDrawable);
	}
}
