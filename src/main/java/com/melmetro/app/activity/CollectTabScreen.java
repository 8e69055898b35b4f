/*
 * Stack screen that pushes a CollectSubTabScreen as its first screen when created without saved
 * arguments; with saved arguments it pushes nothing itself.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public class CollectTabScreen extends StackScreen implements IMenuProvider {
	@Override
	public void onCreateScreen(Activity activity, Bundle parentIntent, ViewGroup container, Object screenArgs) {
		super.onCreateScreen(activity, parentIntent, container, screenArgs);

		if (screenArgs == null) {
			pushScreenFromOnCreate(CollectSubTabScreen.class, screenArgs);
		}
	}
}
