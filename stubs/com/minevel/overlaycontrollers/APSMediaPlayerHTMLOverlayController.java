// Stand-in for the video player SDK's HTML overlay (the SDK is not served by any registry): shows an ad's
// HTML code, iframe page or script in a web view.
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

public class APSMediaPlayerHTMLOverlayController extends APSMediaPlayerOverlayController {
    @Override
    protected View createView(Context context) {
        WebView web = new WebView(context);
        web.setBackgroundColor(Color.TRANSPARENT);
        web.getSettings().setJavaScriptEnabled(true);
        if (parameter("iframe") != null) {
            web.loadUrl(parameter("iframe"));
        } else {
            String html = parameter("code") != null ? parameter("code")
                    : "<script src=\"" + parameter("script") + "\"></script>";
            web.loadDataWithBaseURL(null, "<html><body style=\"margin:0\">" + html + "</body></html>", "text/html", "UTF-8", null);
        }
        return web;
    }
}
