/*
 * Screen that shows one URL in an SKWebView configured from string parameters, logs analytics for
 * certain titles, and closes itself when the page asks. Callers build the parameter map with
 * fromWebviewAction or buildArgs, and init reads those keys. init must run before createScreen,
 * which builds the web view, registers this screen as its status and URL callback, and loads the
 * page. A close link schedules a CloseTask that pops the screen after one second unless onDestroy
 * cancels it first. Both nested classes hold the screen weakly, so a pending callback does not
 * keep a destroyed screen alive.
 */
package app.webview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.url.IURLDispatcherCallback;
import com.melmetro.app.url.UrlRouterFactory;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.webview.SKWebView;

import app.analytics.AnalyticsTracker;
import location.LocationMapScreen;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalkInScreen extends AppScreen implements WebViewListener, UrlHandler {

  /**
   * trackWalkIn compares headerTitle with this value to decide whether to log the Walk-in event
   * with chain and location properties.
   */
  public static final String WALK_IN_TITLE = "Walk-in information";

  public String url;
  public boolean transparent;
  public boolean showNavBar;
  /**
   * Set by onReceivedError and read by onPageFinished.
   */
  public boolean pageErrored;
  public String headerTitle;
  public String chainId;
  public String chainName;
  public String locationId;
  public String locationName;
  public String footer;
  public SKWebView webView;
  public UrlRouterFactory webViewConfig;
  public IURLDispatcherCallback dispatcherCallback;
  public DialogsManager dialogManager;
  public CloseTask closeTask;

  public static HashMap<String, String> fromWebviewAction(WebviewActionData action,
                                                         int requestCode,
                                                         String headerTitle) {
    if (action == null) {
      return null;
    }
    String url = action.url;
    // The null check must come first, because == 1 unboxes type and would throw on null; a null
    // type means no nav bar.
    boolean showNavBar = action.type != null && action.type == 1;

    return buildArgs(url, showNavBar, requestCode, headerTitle);
  }

  public static HashMap<String, String> buildArgs(String url, boolean showNavBar,
                                                 int requestCode,
                                                 String headerTitle) {
    // A null url yields null rather than a map for a screen with nothing to load.
    if (url == null) {
      return null;
    }
    HashMap<String, String> args = new HashMap<String, String>();
    args.put("url", url);
    args.put("transparent", "false");
    // Every value is stored as a string for init to parse back; for example showNavBar true and
    // requestCode 5 give "true" and "5".
    args.put("show_nav_bar", String.valueOf(showNavBar));
    args.put("request_code", String.valueOf(requestCode));

    // When headerTitle is null the key is left out, so init reads null and trackWalkIn logs
    // nothing.
    if (headerTitle != null) {
      args.put("header_title", headerTitle);
    }
    return args;
  }

  @Override
  public void onPageReset() {}

  @Override
  public void init(ScreenGlobals globals, Map<String, String> params) {
    webViewConfig = globals.urlHandler;
    dispatcherCallback = globals.dispatcherCallback;
    dialogManager = globals.dialogController;
    // This constraint is removed in onPageFinished only when no load error has occurred.
    addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
    url = params.get("url");
    transparent = TypeUtils.toBoolean(params.get("transparent"));
    showNavBar = TypeUtils.toBoolean(params.get("show_nav_bar"));
    headerTitle = params.get("header_title");
    chainId = params.get("chain_id");
    chainName = params.get("chain_name");
    locationId = params.get("location_id");
    locationName = params.get("location_name");
    footer = params.get("footer");
    // onDestroy calls cancel() on this task without a null check, so init must run before the
    // screen is destroyed.
    closeTask = new CloseTask(this);
  }

  public Boolean hidesNavBar() {
    return !showNavBar;
  }

  @Override
  public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setAppScreenTitle(headerTitle);
    // The device cookie is set only for a non-empty url whose host contains "rewardhub". It is set
    // before loadPage so the first request can carry it, and getHost() returns null for URLs
    // without a host.
    if (!TypeUtils.isEmpty(url)) {
      Uri uri = Uri.parse(url);
      String domain = uri.getHost();
      if (domain != null && domain.contains("rewardhub")) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(domain, "device=" + getScreenGlobals().deviceInfo.getDeviceId());
        cookieManager.flush();
      }
    }

    webView = new SKWebView(getActivity());
    webView.configure(getActivity(), webViewConfig);
    webView.setProgressEnabled(true);
    webView.setDispatcherCallback(dispatcherCallback);
    webView.setVerticalScrollBarEnabled(true);
    // Page start, finish and error events come back to this screen; the next call sends link
    // checks to shouldHandleUrl.
    bindStatusCallback();
    webView.setURLHandlingCallback(this);
    if (transparent) {
      webView.setBackgroundColor(Color.TRANSPARENT);
    } else {
      webView.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_2_of_7));
    }
    trackWalkIn(headerTitle);
    // The page loads only after the callbacks are registered, so its finish and error events reach
    // this screen.
    webView.loadPage(url);
    if (showNavBar) {
      webView.enableNavigation();
    }
    // The footer appears only when both the footer text and a chain id were passed.
    if (footer != null && chainId != null) {
      webView.enableFooter(footer);
    }
    // The button is found inside the web view's own layout, and the listener keeps the chainId
    // value read in init.
    webView.findViewById(R.id.out_and_about_button).setOnClickListener(new OutAndAboutClickListener(this, chainId));

    return webView;
  }
  public final void trackWalkIn(String headerTitle) {
    // Each title check below is independent; a title that matches neither logs nothing.
    if (headerTitle == null) {
      return;
    }
    HashMap<String, Object> props = new HashMap<String, Object>();
    props.put("chain_id", chainId);
    props.put("chain_name", chainName);
    props.put("location_id", locationId);
    props.put("location_name", locationName);
    if (WALK_IN_TITLE.equals(headerTitle)) {
      AnalyticsTracker.INSTANCE.logScreenViewWithProps("Walk-in", props);
    }
    if (getString(R.string.reward_details_screen_got_it_text).equals(headerTitle)) {
      AnalyticsTracker.INSTANCE.logScreenView("Reward Congratulations");
    }
  }

  public static class OutAndAboutClickListener implements View.OnClickListener {

    /**
     * Held weakly, so a click after the screen has been collected returns without navigating.
     */
    public WeakReference<WalkInScreen> screenRef;
    public String chainId;

    public OutAndAboutClickListener(WalkInScreen wv, String chainId) {
      screenRef = new WeakReference<WalkInScreen>(wv);
      this.chainId = chainId;
    }

    @Override
    public void onClick(View v) {
      AppScreen appScreen = screenRef.get();
      if (appScreen == null) {
        return;
      }

      HashMap<String, String> args = new HashMap<String, String>();
      args.put("chain_id", chainId);
      // origin_screen carries the current screen class's enum number as a string.
      args.put("origin_screen", Integer.toString(com.melmetro.app.screens.ScreenInfo.getInstance().getScreenEnum(appScreen.getClass())));
      appScreen.goToScreen(LocationMapScreen.class, args);
    }
  }

  public void bindStatusCallback() {
    webView.setStatusCallback(this);
  }

  @Override
  public void onDestroy() {
    // The task is cancelled before the view is released, so a close already posted by
    // shouldHandleUrl finds cancelled set and does not pop a destroyed screen; removeCallbacks
    // also removes it from the queue.
    closeTask.cancel();
    if (webView != null) {
      webView.release();
      webView.removeCallbacks(closeTask);
    }
    super.onDestroy();
  }

  public boolean skipsCloseConfirm() {
    return false;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // The flag is set before about:blank loads, so the finish event for the blank page leaves the
    // responsive constraint in place.
    pageErrored = true;
    webView.loadPage("about:blank");
    dialogManager.showGenericError();
  }

  @Override
  public boolean shouldHandleUrl(WebView view, String url) {
    if (url.startsWith("sk://")) {
      String skHost = DeepLinkRouter.getSkHostFromString(url);
      if (skHost.equals("webview_action")) {
        Uri uri = Uri.parse(url);
        List<String> pathSegments = uri.getPathSegments();
        // Guards against a URL with no path, where get(0) would throw.
        if (pathSegments.size() > 0) {
          String pathSegment = pathSegments.get(0);
          if (pathSegment.equals("close")) {
            view.postDelayed(closeTask, 1000);
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // Skipped after an error, so a finished blank page does not count as content shown.
    if (!pageErrored) {
      removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
    }
  }

  /**
   * The cancelled flag and the weak reference together make a run after onDestroy, or after the
   * screen has been collected, do nothing.
   */
  public static class CloseTask implements Runnable {

    public WeakReference<WalkInScreen> screenRef;
    public boolean cancelled;

    public CloseTask(WalkInScreen walkInScreen) {
      screenRef = new WeakReference<WalkInScreen>(walkInScreen);
      cancelled = false;
    }

    /**
     * Cancelling cannot be undone; a cancelled task never pops the screen.
     */
    public void cancel() { cancelled = true; }

    @Override
    public void run() {
      if (cancelled) {
        return;
      }
      WalkInScreen screen = screenRef.get();
      if (screen != null) {
        screen.popScreen();
      }
    }
  }
}
