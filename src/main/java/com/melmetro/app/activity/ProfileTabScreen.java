package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * The Me tab of MelmetroActivity: a stack that starts with the user's own profile.
 */
public class ProfileTabScreen extends StackScreen {
	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState,
			ViewGroup container, Object args) {
		super.onCreateScreen(activity, savedInstanceState, container, args);

		// Push the profile screen if this isn't resuming.
		if (args == null)
			pushScreenFromOnCreate(EditProfileScreen.class, args);
	}
}
