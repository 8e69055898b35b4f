// Stand-in for the video player SDK's in-player browser (the SDK is not served by any registry): shows the
// page that an ad tap opens ("url" extra); when it closes, the player runs the ad's dismiss action.
package com.minevel.utilities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minevel.media.APSMediaPlayer;

public class WebBrowser extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
        if (isFinishing() && APSMediaPlayer.isInitialized()) {
            APSMediaPlayer.getInstance().performPostTapAction();
        }
    }
}
