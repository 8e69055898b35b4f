/*
 * Shows a web page or video inside an overlay. init copies the URL dispatcher factory, dispatcher
 * callback, alert factory and telephony manager from ScreenGlobals. createView then hands the
 * telephony manager and dispatcher factory to the web view's setup, so init must run first.
 * createView also finds the SKWebView in the view returned by the base class, configures it, loads
 * one URL from the spec and makes the close button dismiss the overlay. The overlay registers
 * itself as the web view's status callback, so a failed load swaps in a blank page and shows an
 * error alert.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.activities.IWebViewStatusCallback;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.telephony.SKTelephonyManager;
import com.melmetro.app.url.IURLDispatcherCallback;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.webview.SKWebView;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class WebviewOverlay extends SKOverlay implements IWebViewStatusCallback {
	private URLDispatcherFactory dispatcherFactory;
	private IURLDispatcherCallback dispatcherCallback;
	private AlertViewFactory alertViewFactory;
	private SKTelephonyManager telephonyManager;
	private View mainView;
	private SKWebView webView;
	/**
	 * Built lazily by getOverlayKeyFields and stays null until a spec is present.
	 */
	private Map<String, String> overlayKeyFields = null;

	@Override
	public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
		super.init(screenGlobals, spec);
		dispatcherFactory = screenGlobals.urlDispatcherFactory;
		dispatcherCallback = screenGlobals.dispatcherCallback;
		alertViewFactory = screenGlobals.alertFactory;
		telephonyManager = screenGlobals.telephonyManager;
	}

	@Override
	public void destroy() {
        // webView stays null if createView never ran, so the check lets an overlay that never
        // showed a view still be destroyed.
        if(webView != null) {
            webView.destroy();
        }
		super.destroy();
	}

	@Override
	public View createView(Context context) {
		mainView = super.createView(context);
		webView = (SKWebView) mainView.findViewById(R.id.web_view);
		webView.setup(getBaseActivity(), telephonyManager, dispatcherFactory);
		webView.setProgressEnabled(true);
		webView.setDispatcherCallback(dispatcherCallback);
		webView.setVerticalScrollBarEnabled(true);
		// Passing this as the status callback lets the web view call back into onReceivedError
		// below.
		webView.setStatusCallback(this);

        // a video URL takes precedence over the plain web page
        if(spec.videoUrl !=null)
        {
            webView.loadUrl(spec.videoUrl);
        }
        else
        {
            webView.loadUrl(spec.webviewUrl);
        }

		ImageView closeButton = (ImageView) mainView
				.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes this overlay itself through the inherited dismiss.
				dismiss();
			}
		});

		return mainView;
	}

	@Override
	protected int getResId() {
		return R.layout.webview_overlay;
	}

	@Override
	public View getView() {
		return mainView;
	}

	@Override
	protected int getOverlayTheme() {
		return R.style.Theme_OverlayWithSlideInBottomAnimation;
	}

	@Override
	protected Map<String, String> getOverlayKeyFields() {
		// The map is built only on the first call that has a spec, and later calls return that
		// same map. For example, productFamilyId "A1" yields {"product_family_id": "A1"}, and a
		// null id is stored as a null value.
		if (overlayKeyFields == null && spec != null) {
			overlayKeyFields = new HashMap<String, String>(1);
			overlayKeyFields.put("product_family_id", spec.productFamilyId);
		}
		return overlayKeyFields;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Loading about:blank replaces the failed page before the alert appears.
		webView.loadUrl("about:blank");
		alertViewFactory.showWebViewErrorAlert();
	}

	@Override
	public void onPageClosed() {
	}
}
