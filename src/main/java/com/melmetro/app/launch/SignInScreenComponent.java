/*
 * Hilt entry point in the fragment component whose inject method fills the fields of a
 * MoburstSignInScreen.
 */
package com.melmetro.app.launch;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = MoburstSignInScreen.class)
@GeneratedEntryPoint
public interface SignInScreenComponent {
	public void inject(MoburstSignInScreen screen);

}
