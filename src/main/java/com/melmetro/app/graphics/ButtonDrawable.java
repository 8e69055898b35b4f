package com.melmetro.app.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

/**
 * StateListDrawable that applies color filters for the pressed and
 * focused states, and holds either one base bitmap or drawable for all
 * states or a separate color for each state.
 * The color filter is cleared when the plain state is matched.
 */

public class ButtonDrawable extends StateListDrawable {

	private static final int focusedStateSpec[] = { android.R.attr.state_focused };
	private static final int pressedStateSpec[] = { android.R.attr.state_pressed };
	private static final int plainStateSpec[]  = { -android.R.attr.state_focused, -android.R.attr.state_pressed };

	private ColorFilter pressedColorFilter, focusedColorFilter;
	private boolean bitmapAlreadySet;
	
	/**
	 * Creates a drawable for all states and assigns the same bitmap for each
	 */
	public void setBaseBitmap(Resources r, Bitmap b) {
		// Don't set a bitmap twice
		if (!bitmapAlreadySet) {
			// Pressed is added first because a StateListDrawable picks the first matching spec.
			// When a view is both pressed and focused, the pressed entry wins.
			addState(pressedStateSpec, new BitmapDrawable(r, b));
			addState(focusedStateSpec, new BitmapDrawable(r, b));
			addState(plainStateSpec, new BitmapDrawable(r, b));
			bitmapAlreadySet = true;
		}
	}

	/**
	 * Assigns the same drawable to all states
	 */
	public void setBaseDrawable(Drawable d) {
		// Don't set a drawable twice
		if (!bitmapAlreadySet) {
			addState(pressedStateSpec, d);
			addState(focusedStateSpec, d);
			addState(plainStateSpec, d);
			bitmapAlreadySet = true;
		}
	}

	/**
	 * Creates three colored drawables for each of the default states.
	 * @param baseColor When not pressed or focused
	 * @param pressedColor When pressed
	 * @param focusedColor When focused
	 */
	public void setColors(int baseColor, int pressedColor, int focusedColor) {
		addState(pressedStateSpec, new ColorDrawable(pressedColor));
		addState(focusedStateSpec, new ColorDrawable(focusedColor));
		addState(plainStateSpec, new ColorDrawable(baseColor));
	}

	public void setPressedColorFilter(ColorFilter f) {
		pressedColorFilter = f;
	}

	public void setFocusedColorFilter(ColorFilter f) {
		focusedColorFilter = f;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {

		// The filter is changed only when the current drawable changed; otherwise the filter from
		// the previous state is kept.
		boolean handled = super.onStateChange(stateSet);

		if (handled) {
			Drawable d = getCurrent();
			if (d != null) {
				// When setBaseDrawable is used, one drawable instance serves all three states, so
				// it must be cleared in the plain state. A state that matches none of the specs
				// keeps its old filter.
				if (pressedColorFilter != null && StateSet.stateSetMatches(pressedStateSpec, stateSet)) {
					d.setColorFilter(pressedColorFilter);
				}
				else if (focusedColorFilter != null && StateSet.stateSetMatches(focusedStateSpec, stateSet)) {
					d.setColorFilter(focusedColorFilter);
				}
				else if (StateSet.stateSetMatches(plainStateSpec, stateSet)) {
					d.clearColorFilter();
				}
			}
		}
		return handled;
	}
}
