package com.melmetro.sdk.webviewsdk;

import android.content.Context;
import android.content.Intent;

/**
 * This class represents all the components needed to perform an action on Webview launch.
 * The current implementation of webview performs a simple launch (or cancel).
 */
public class WebviewAction {

  /**
   * Package-private so the launch intent stays settable only through setActionIntent within this
   * package.
   */
  Intent activityIntent;

  /**
   * Launch the webview.
   */
  public void invokeAction(Context context) {
    // If no intent was set, startActivity is called with null.
    context.startActivity(activityIntent);
  }

  /**
   * Set the intent of the webview activity that will be launched.
   */
  public void setActionIntent(Intent intent) {
    this.activityIntent = intent;
  }
}
