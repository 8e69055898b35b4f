/*
 * Shows an overlay whose webview plays the spec's video URL or, when there is none, loads its web
 * page URL and logs a screen view for it. initialize copies the URL router, dispatcher callback
 * and dialog manager from the screen globals, and createView hands the first two to the webview,
 * so createView depends on initialize having run first. The overlay registers itself as the
 * webview's status and URL callback: a load error blanks the page and shows a generic error, and a
 * webview_action close link dismisses the overlay after a delay. clearReferences releases the
 * webview, and analytics records gain the spec's product family id.
 */
package app.overlay6;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.url.IURLDispatcherCallback;
import com.melmetro.app.url.UrlRouterFactory;
import com.melmetro.app.util.analytics.extensions.OverlayExtensionsKt;
import com.melmetro.app.webview.SKWebView;

import app.webview.UrlHandler;
import app.webview.WebViewListener;
import app.analytics.AnalyticsTracker;
import analytics.EventData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overlay that shows a video or web page in a webview and handles the webview's
 * status and URL events.
 */
public class PostScanSurveyOverlay extends AbstractOverlay implements WebViewListener, UrlHandler {

    /**
     * Assigned in createView and returned by buildView, so it stays null until createView has run.
     */
    public View rootView; // the tree of views for this overlay
    public UrlRouterFactory urlHandler;
    public SKWebView webView;
    public IURLDispatcherCallback dispatcherCallback;
    public Map<String, String> params = null;
    public DialogsManager dialogController;

    @Override
    public int getLayoutResId() {
        return R.layout.webview_overlay;
    }

    @Override
    public int getThemeResId() {
        return R.style.Theme_OverlayWithSlideInBottomAnimation;
    }

    @Override
    public View buildView() {
        return rootView;
    }

    @Override
    public void initialize(ScreenGlobals globals, OverlaySpec spec) {
        super.initialize(globals, spec);
        urlHandler = globals.urlHandler;
        dispatcherCallback = globals.dispatcherCallback;
        dialogController = globals.dialogController;
    }

    @Override
    public View createView(Context context) {
        // The view returned by the base class must contain R.id.web_view and R.id.close_button;
        // the cast fails if the web_view is not an SKWebView.
        rootView = super.createView(context);
        webView = (SKWebView) rootView.findViewById(R.id.web_view);
        webView.configure(getActivity(), urlHandler);
        webView.setProgressEnabled(true);
        webView.setDispatcherCallback(dispatcherCallback);
        webView.setVerticalScrollBarEnabled(true);
        // These two registrations send the webview's errors to onReceivedError and its URL checks
        // to shouldHandleUrl in this class.
        webView.setStatusCallback(this);
        webView.setURLHandlingCallback(this);

        // When both URLs are set, the video wins and webviewUrl is neither loaded nor logged.
        if (spec.videoUrl != null) {
            webView.loadPage(spec.videoUrl);
        } else {
            // The spec's overlay properties are extended with the page URL under "survey_url"
            // before the screen view is logged.
            HashMap<String, Object> props = OverlayExtensionsKt.overlayProperties(spec);
            props.put("survey_url", spec.webviewUrl);
            AnalyticsTracker.INSTANCE.logScreenViewWithProps(
                    "Post Scan Product Survey Screen", props);
            webView.loadPage(spec.webviewUrl);
        }
        ImageView closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void clearReferences() {
        // Null when createView never ran, for example if the overlay is torn down before its view
        // is built.
        if (webView != null) {
            webView.release();
        }
        super.clearReferences();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // clear the page before showing the error dialog
        this.webView.loadPage("about:blank");

        dialogController.showGenericError();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onPageReset() {
    }

    @Override
    public boolean shouldHandleUrl(WebView view, String url) {
        if (url.startsWith("sk://")) {
            String host = DeepLinkRouter.getSkHostFromString(url);
            if (host.equals("webview_action")) {
                Uri uri = Uri.parse(url);
                List<String> pathSegments = uri.getPathSegments();

                if (pathSegments.size() > 0) {
                    String action = pathSegments.get(0);
                    // The dismissal is posted on the webview's queue and runs 1000 ms later, while
                    // true is returned at once.
                    if (action.equals("close")) {
                            /* Handling close action  */
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }, 1000);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void updateClientLogRecord(EventData logData) {
        super.updateClientLogRecord(logData);
        // The id is set only when both the spec and its productFamilyId are non-null; otherwise
        // the record keeps what the base class wrote.
        if (spec != null) {
            if (spec.productFamilyId != null) {
                logData.setProductFamilyId(spec.productFamilyId);
            }
        }
    }
}
