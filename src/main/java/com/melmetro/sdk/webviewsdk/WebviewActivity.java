package com.melmetro.sdk.webviewsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows a web page from a WebviewParam: a header with title, subtitle and a close button over a
 * WebView that loads the start URL. Page events go to the
 * listener set with setWebviewEventListener.
 */
public class WebviewActivity extends Activity {

    private static final String EXTRA_PARAM = "com.melmetro.sdk.webviewsdk.WEBVIEW_PARAM";

    private static IWebviewEventListener webviewEventListener;

    private WebView webView;

    public static void setWebviewEventListener(IWebviewEventListener listener) {
        webviewEventListener = listener;
    }

    public static Intent getLaunchIntent(Context context, WebviewParam param) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebviewParam param = getIntent().getParcelableExtra(EXTRA_PARAM);
        if (param == null) {
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout titles = new LinearLayout(this);
        titles.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(param.getTitle());
        TextView subTitle = new TextView(this);
        subTitle.setText(param.getSubTitle());
        titles.addView(title);
        titles.addView(subTitle);
        header.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button close = new Button(this);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new CloseClickListener(this));
        header.addView(close);
        root.addView(header);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                IWebviewEventListener listener = webviewEventListener;
                return listener != null && !listener.shouldWebviewLoadUrl(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                IWebviewEventListener listener = webviewEventListener;
                if (listener != null) {
                    listener.onWebviewPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                IWebviewEventListener listener = webviewEventListener;
                if (listener != null) {
                    listener.onWebviewPageFinished(url, new ArrayList<String>());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                IWebviewEventListener listener = webviewEventListener;
                if (listener != null) {
                    listener.onWebviewReceivedError(request, error);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                IWebviewEventListener listener = webviewEventListener;
                if (listener != null) {
                    listener.onWebviewReceiveJsAlert();
                }
                return false;
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // The param's extra values go to the page as query parameters of the start URL.
        Uri.Builder url = Uri.parse(param.getStartUrl()).buildUpon();
        if (param.getParams() != null) {
            for (Map.Entry<String, String> entry : param.getParams().entrySet()) {
                url.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        webView.loadUrl(url.build().toString());
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        IWebviewEventListener listener = webviewEventListener;
        if (listener != null && isFinishing()) {
            listener.onWebviewClosed();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
