/*
 * Stack screen for the invite tab that, on a fresh start with null args, pushes
 * InviteFriendsScreen, which then fetches its own invite content.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public class InviteTabScreen extends StackScreen {
	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState,
			ViewGroup container, Object args) {
		super.onCreateScreen(activity, savedInstanceState, container, args);
		
		// Push invite friends screen if this isn't resuming.
		if (args == null) 
			pushScreenFromOnCreate(InviteFriendsScreen.class, args);
	}
}
