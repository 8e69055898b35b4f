package com.melmetro.app.location.foursquare;

@ap.e_2(cp.c_2.class)
@pp.a_2(topLevelClass = FourSquareDebugScreen.class)
@rp.e_2
public interface FourSquareDebugComponent {
  /**
   * Called once per screen instance from the injectIfNeeded method of the Hilt base screen, which
   * fills the screen's injected fields.
   */
  void injectScreen(FourSquareDebugScreen fourSquareDebugScreen);
}
