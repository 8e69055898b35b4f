package com.melmetro.app.account;

import dagger.hilt.InstallIn;

import dagger.hilt.codegen.OriginatingElement;

/**
 * Hilt's entry point for injecting {@link PhoneVerificationExperiencingIssuesScreen}; its base class casts the fragment component to
 * this interface.
 */
@InstallIn(dagger.hilt.android.components.FragmentComponent.class)
@OriginatingElement(
    topLevelClass = PhoneVerificationExperiencingIssuesScreen.class
)
@dagger.hilt.internal.GeneratedEntryPoint
public interface PhoneVerificationExperiencingIssuesScreenComponent {
  void inject(PhoneVerificationExperiencingIssuesScreen screen);
}
