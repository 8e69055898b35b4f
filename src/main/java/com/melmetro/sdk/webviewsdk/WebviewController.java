package com.melmetro.sdk.webviewsdk;

import android.content.Context;
import android.util.Patterns;

import java.net.URL;

/**
 * Global Controller for Webview singleton.
 */
public class WebviewController {

  private static WebviewController instance = null;
  private static Context context = null;

  private WebviewController() {}

  public static WebviewController getInstance(Context context){
    // The context is replaced on every call, so getAction launches with the context from the most
    // recent getInstance call.
    WebviewController.context = context.getApplicationContext();
    // Lazy creation without synchronization; concurrent first calls can each build an instance.
    if (instance == null) {
      instance = new WebviewController();
    }
    return instance;
  }

  public void getAction(String url) {

  }

  public void setWebviewEventListener(IWebviewEventListener iwebviewEventListener){
    WebviewActivity.setWebviewEventListener(iwebviewEventListener);
  }

  public void getAction(URL url) {

  }

  /**
   * The WebviewController will create a {@link WebviewAction} containing an
   * {@link android.content.Intent} for launching a {@link WebviewActivity} based on the parameters in
   * a {@link WebviewParam} object and calls back to a {@link ActionListener} with the
   * {@link WebviewAction}.
   * Should the start url of the WebviewParam be invalid, the action
   * listener will receive a {@link ActionListener#noAction()} callback instead.
   */
  public void getAction(WebviewParam param, ActionListener actionListener) {
    // A null start URL makes the matcher throw, so params must carry a non-null URL.
    if (isValidUrl(param.getStartUrl())) {
      WebviewAction action = new WebviewAction();
      // Uses the static context stored by getInstance; getInstance must have been called first.
      action.setActionIntent(WebviewActivity.getLaunchIntent(WebviewController.context, param));
      actionListener.action(action);
    } else {
      actionListener.noAction();
    }
  }

  /**
   * Checks if the String url is a valid web url.
   */
  private boolean isValidUrl(String startUrl) {
    // The whole string must match the web URL pattern, not just a substring.
    return Patterns.WEB_URL.matcher(startUrl).matches();
  }

  /**
   * Standard prototype for receiving an action from the WebviewController. This implemented by the
   * requester of the webview.
   */
  public interface ActionListener {
    void action(WebviewAction action);
    void noAction();
  }
}
