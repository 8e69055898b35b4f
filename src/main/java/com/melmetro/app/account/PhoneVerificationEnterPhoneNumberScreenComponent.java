package com.melmetro.app.account;

import ap.e_2;

import pp.a_2;

@e_2(cp.c_2.class)
@a_2(
    topLevelClass = PhoneVerificationEnterPhoneNumberScreen.class
)
@rp.e_2
public interface PhoneVerificationEnterPhoneNumberScreenComponent {
  /**
   * 对 {@link PhoneVerificationEnterPhoneNumberScreen} 执行注入。
   * 由 {@code injectMembers()} 调用。
   */
  void inject(PhoneVerificationEnterPhoneNumberScreen screen);
}
