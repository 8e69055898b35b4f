/*
 * Builds ButtonDrawable instances with press and focus colors read once from resources in the
 * constructor. The bitmap variant shows the same bitmap in every state and tints it with MULTIPLY
 * color filters when pressed or focused. The int variant instead gives each state its own solid
 * ColorDrawable.
 */
package com.melmetro.app.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.melmetro.app.R;

public class ButtonDrawableFactory {

	private Resources resources;
	int pressedColor, focusedColor;

	public ButtonDrawableFactory(Resources resources) {
		this.resources = resources;
		this.pressedColor = resources.getColor(R.color.pressedColor);
		this.focusedColor = resources.getColor(R.color.pressedColor);
	}

	public Drawable createButtonDrawable(Bitmap bitmap) {
		ButtonDrawable drawable = new ButtonDrawable();
		drawable.setBaseBitmap(resources, bitmap);
		// MULTIPLY scales each bitmap channel by the filter color, so it only darkens: a channel
		// of 200 under a color channel of 128 becomes about 100.
		drawable.setPressedColorFilter(new PorterDuffColorFilter(
				pressedColor, PorterDuff.Mode.MULTIPLY));
		drawable.setFocusedColorFilter(new PorterDuffColorFilter(
				focusedColor, PorterDuff.Mode.MULTIPLY));
		return drawable;
	}

	public Drawable createButtonDrawable(int background) {
		ButtonDrawable drawable = new ButtonDrawable();
		// No color filters are set here, so only the per-state ColorDrawables differ.
		drawable.setColors(background, pressedColor, focusedColor);
		return drawable;
	}

}
