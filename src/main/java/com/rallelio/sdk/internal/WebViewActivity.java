package com.rallelio.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallelio.sdk.internal.models.MetaInfo;
import com.rallelio.sdk.models.Link;

/**
 * The SDK's in-app browser: a web view on the link's URL, or on the tab's last page when it
 * resumes a tab.
 */
public class WebViewActivity extends Activity {

    static final String EXTRA_APP = "com.rallelio.sdk.extra.APP";
    static final String EXTRA_URL = "com.rallelio.sdk.extra.URL";
    static final String EXTRA_SOURCE_TOKEN = "com.rallelio.sdk.extra.SOURCE_TOKEN";
    static final String EXTRA_RESUMED = "com.rallelio.sdk.extra.RESUMED";

    private WebView webView;

    public static Intent createIntent(Context context, String app, MetaInfo metaInfo, Link link, boolean resumed) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_APP, app);
        intent.putExtra(EXTRA_URL, link.getUrl());
        intent.putExtra(EXTRA_SOURCE_TOKEN, metaInfo.getSourceToken());
        intent.putExtra(EXTRA_RESUMED, resumed);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
