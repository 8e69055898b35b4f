/*
 * Hilt entry point installed in FragmentComponent, through which UserProfileScreen receives its
 * field injections.
 */
package com.melmetro.app.account;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = UserProfileScreen.class
)
@GeneratedEntryPoint
public interface UserProfileScreenInjector {
    public void inject(UserProfileScreen target);
}
