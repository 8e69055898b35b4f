package com.melmetro.app.more;

@pp.a_2(
    topLevelClass = DtpvDebuggingOptionScreen.class
)
@rp.e_2
@ap.e_2(cp.c_2.class)
public interface DtpvDebuggingOptionScreenInjector {
  /**
   * Called once per fragment from injectIfNeeded in the base class to fill its injected members.
   */
  void injectDtpvDebuggingOptionScreen(DtpvDebuggingOptionScreen dtpvDebuggingOptionScreen);
}
