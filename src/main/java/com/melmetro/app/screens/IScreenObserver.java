/*
 * Declares one callback, screenWasRemovedFromParent, for objects observing a screen.
 */
package com.melmetro.app.screens;

public interface IScreenObserver {

  public void screenWasRemovedFromParent();
}
