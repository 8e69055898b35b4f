package com.melmetro.app.more;

@pp.a_2(
    topLevelClass = VastUrlOverrideScreen.class
)
@rp.e_2
@ap.e_2(cp.c_2.class)
public interface VastUrlOverrideScreenInjector {
  /**
   * Called once per screen from injectIfNeeded in the base class to fill its injected members.
   */
  void injectVastUrlOverrideScreen(VastUrlOverrideScreen vastUrlOverrideScreen);
}
