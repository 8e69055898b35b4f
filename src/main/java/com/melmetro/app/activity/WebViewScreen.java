/*
 * Shows a URL in a `WebView` configured by `ScreenArgs` for scroll bars, JavaScript, zoom and
 * native or external mode. `onCreateScreen` builds an `SKWebViewClient` from the layout's loading
 * views and, in external mode only, the navigation buttons. It registers this screen as a callback
 * with the URL handler and any link handler, then starts loading. `onDestroy` reverses this: it
 * unregisters both callbacks, destroys the URL handler and then the `WebView`.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.controllers.SKUrlHandler;
import com.melmetro.app.controllers.SKUrlHandlerFactory;
import com.melmetro.app.controllers.SKWebViewClient;
import com.melmetro.app.graphics.ButtonDrawableFactory;

public class WebViewScreen extends BaseScreen implements IWebViewLinkHandlerCallback {
	
	/**
	 * Defaults are no scroll bars, JavaScript and zoom enabled, native mode, and no URL or link
	 * handler.
	 */
	public static class ScreenArgs {
		public boolean scrollBars = false;
		public boolean javaScript = true;
		public boolean zoom = true;
		public String url;
		public String type = WebViewActivity.NATIVE;
		public IWebViewLinkHandler linkHandler;
	}

	public WebView webView;

	RelativeLayout mainLayout;
	Activity activity;

	ButtonDrawableFactory buttonFactory;
	SKUrlHandlerFactory skUrlHandlerFactory;
	SKUrlHandler skUrlHandler;

	ScreenArgs args;

	/*****************************/
	/* Overrides from BaseScreen */
	/*****************************/

	public View getView() {
		return mainLayout;
	}

	public void onCreateScreen(Activity activity, Bundle savedInstanceState,
			ViewGroup parentView, Object screenArgs) {
		this.activity = activity;
		// The screen args must be a `ScreenArgs`. Their `type` is read unconditionally below, so
		// it must not be null.
		args = (ScreenArgs) screenArgs;

		SKApp app = (SKApp) activity.getApplication();
		this.buttonFactory = app.buttonDrawableFactory;
		this.skUrlHandlerFactory = app.urlHandlerFactory;

		LayoutInflater inflater = LayoutInflater.from(this.activity);
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.web_view, parentView, false);

		webView = (WebView) mainLayout.findViewById(R.id.regular_web_view);
		TextView loadingLabel = (TextView) mainLayout.findViewById(R.id.web_view_loading);
		ProgressBar progressBar = (ProgressBar) mainLayout.findViewById(R.id.web_view_progress);

		// These stay null in native mode and are passed to the client as null.
		Button nextButton = null;
		Button prevButton = null;
		Button refreshButton = null;

		if (args.type.equals(WebViewActivity.EXTERNAL)) {
			RelativeLayout buttonLayout = (RelativeLayout) mainLayout.findViewById(R.id.web_view_button_container);
			buttonLayout.setVisibility(View.VISIBLE);
			nextButton = (Button) mainLayout.findViewById(R.id.web_view_next_button);
			prevButton = (Button) mainLayout.findViewById(R.id.web_view_prev_button);
			refreshButton = (Button) mainLayout.findViewById(R.id.web_view_refresh_button);
		}
		
		// Each screen gets its own URL handler, which `onDestroy` destroys.
		skUrlHandler = skUrlHandlerFactory.getUrlHandler();

		SKWebViewClient webViewClient = new SKWebViewClient(activity, loadingLabel,
				progressBar, webView, buttonFactory, nextButton, prevButton, refreshButton, args.linkHandler, skUrlHandler);

		setupWebView(webViewClient, args.scrollBars, args.javaScript, args.zoom);
		
		if (args.linkHandler != null)
			args.linkHandler.registerWebViewCallback(this);
		
		skUrlHandler.registerWebViewCallback(this);

		// A null URL hides the loading label and progress bar, because nothing will load to
		// dismiss them.
		if (screenArgs != null) {
			String url = args.url;

			if (url != null) {
				webView.loadUrl(url);
			} else {
				loadingLabel.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		}
		
	}

	/******************/
	/* helper methods */
	/******************/

	protected void setupWebView(WebViewClient webViewClient, boolean scrollBars,
			boolean javaScript, boolean zoom) {
		webView.setWebViewClient(webViewClient);

		// Color 0 is fully transparent, so the layout behind the page shows through.
		webView.setBackgroundColor(0);
		webView.setVerticalScrollBarEnabled(scrollBars);
		webView.setHorizontalScrollBarEnabled(scrollBars);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(javaScript);
		settings.setBuiltInZoomControls(zoom);
	}

	public void refreshImageData() {
	}

	public void releaseImageData() {
	}

	public void onDestroy(){
		// Both callbacks are removed before the handler and the `WebView` are destroyed, so
		// neither handler keeps a reference to a dead screen.
		if (args.linkHandler != null)
			args.linkHandler.unregisterWebViewCallback();
		skUrlHandler.unregisterWebViewCallback();
		skUrlHandler.destroy();
		// The client is detached before `destroy` so it gets no further events from the dying
		// view.
		webView.setWebViewClient(null);
		webView.destroy();
		super.onDestroy();
	}

	public void closeWebView(){
		// Closing the page finishes the whole hosting activity, not just this screen.
		activity.finish();
	}

	public void loadUrl(String url){
		// Does nothing until `onCreateScreen` has found the `WebView`.
		if (webView != null)
			webView.loadUrl(url);
	}
	
	
	
	
}
