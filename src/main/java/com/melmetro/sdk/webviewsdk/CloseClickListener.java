/*
 * Closes the WebviewActivity passed at construction by calling its finish method whenever the view
 * it is attached to is clicked.
 */
package com.melmetro.sdk.webviewsdk;

import android.view.View;

/**
 * Listener for close click events
 */
class CloseClickListener implements View.OnClickListener {
  final WebviewActivity webviewActivity;
  public CloseClickListener(WebviewActivity webviewActivity) {
    this.webviewActivity = webviewActivity;
  }

  @Override
  public void onClick(View v) {
    webviewActivity.finish();
  }
}
