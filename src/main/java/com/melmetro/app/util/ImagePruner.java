/*
 * Walks a view tree depth first, setting the drawable of every ImageView to null and clearing the
 * background of each visited view, including each group after its children.
 */
package com.melmetro.app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImagePruner {

	public static void releaseImages(View view) {
		Class viewClass = view.getClass();

		if (ImageView.class.isAssignableFrom(viewClass)) {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
		} else if (ViewGroup.class.isAssignableFrom(viewClass)) {
			ViewGroup viewGroup = (ViewGroup) view;
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				releaseImages(viewGroup.getChildAt(i));
			}
		}

		view.setBackground(null);
	}

}
