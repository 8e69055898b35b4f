/*
 * Entry point that Hilt installs in the fragment component; PhoneVerificationEnterPhoneNumberBase
 * casts its component to this type and calls inject to fill the concrete screen's members.
 */
package com.melmetro.app.account;

import dagger.hilt.InstallIn;

import dagger.hilt.codegen.OriginatingElement;

@InstallIn(dagger.hilt.android.components.FragmentComponent.class)
@OriginatingElement(
    topLevelClass = PhoneVerificationEnterPhoneNumberScreen.class
)
@dagger.hilt.internal.GeneratedEntryPoint
public interface PhoneVerificationEnterPhoneNumberScreenComponent {
  /**
   * 对 {@link PhoneVerificationEnterPhoneNumberScreen} 执行注入。
   * 由 {@code injectMembers()} 调用。
   */
  void inject(PhoneVerificationEnterPhoneNumberScreen screen);
}
