/*
 * Shows one web page as the single row of a sectioned list and sizes the WebView to its rendered
 * content. getView builds the WebView once, wires it to a URL handler from the factory and to an
 * SKWebViewClient that is given this adapter, then loads the URL; later calls reuse the same view.
 * The height starts at the minimum, is replaced by the content height on the first rendered
 * picture, and can be changed through links handled in handleNativeLink.
 */
package com.melmetro.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.melmetro.app.activity.IWebViewLinkHandler;
import com.melmetro.app.activity.IWebViewLinkHandlerCallback;
import com.melmetro.app.controllers.SKUrlHandler;
import com.melmetro.app.controllers.SKUrlHandlerFactory;
import android.webkit.WebChromeClient;
import com.melmetro.app.controllers.SKWebViewClient;
import com.melmetro.app.util.FrameConfigurator;

public class WebViewAdapter extends SKBaseAdapter implements IWebViewLinkHandlerCallback, IWebViewLinkHandler {
    public static final int MAX_NUM_VIEW_TYPES = 1;

    private static final String HEIGHT_URL_PATH = "height";
    private static final String HEIGHT_HEIGHT_KEY = "height";
    private static final String HEIGHT_HEIGHT_FITTED = "fitted";

    Activity activity;
    SectionedListAdapter listAdapter;
    View mainView;

    WebView webView;
    String url;

    /**
     * True while the next rendered picture should set the row height from the content. It is set
     * when the page first loads and on a "fitted" link, and cleared after one resize.
     */
    boolean calculatingHeight;

    int backgroundId;
    int layoutId;
    int webviewId;
    int progressId;
    int minimumHeight;

    SKUrlHandlerFactory skUrlHandlerFactory;
    SKUrlHandler skUrlHandler;
    SKWebViewClient skWebViewClient;

    FrameConfigurator frameConfigurator;

    public WebViewAdapter(Activity activity,
                          SectionedListAdapter listAdapter,
                          int layoutId,
                          int backgroundId,
                          int webviewId,
                          int progressId,
                          int minimumHeight,
                          String url,
                          SKUrlHandlerFactory skUrlHandlerFactory,
                          FrameConfigurator frameConfigurator) {
        this.activity = activity;
        this.listAdapter = listAdapter;
        this.layoutId = layoutId;
        this.backgroundId = backgroundId;
        this.webviewId = webviewId;
        this.progressId = progressId;
        this.minimumHeight = minimumHeight;
        this.url = url;
        this.skUrlHandlerFactory = skUrlHandlerFactory;
        this.frameConfigurator = frameConfigurator;
    }

    @Override
    public void destroyAdapter() {
        // Destroy SKUrlHandler
        if (skUrlHandler != null) {
            // getView registered this adapter as the handler's callback, so that registration is
            // undone before the handler is destroyed.
            skUrlHandler.unregisterWebViewCallback();
            skUrlHandler.destroy();
        }

        // Destroy WebView
        if (webView != null) {
            // Detaching the client before destroy stops page events reaching the client that holds
            // this adapter. Nulling the field turns loadUrl into a no-op and makes refresh store
            // the URL instead.
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void initialize() {
        listAdapter.hideProgressBar();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressWarnings("unused")
    private void setHeight(float height) {
        // Needs webView to be set, so it only runs after getView has inflated it. The height is
        // given in dip and converted to pixels before the layout params are reapplied.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.height = frameConfigurator.convertDipToPx(height);
        webView.setLayoutParams(layoutParams);
    }

    @SuppressWarnings({"deprecation", "unused"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The WebView and its layout are created once, and every later request gets the same
        // mainView, so the page survives list redraws. A non-null convertView is returned
        // unchanged.
        if (view == null) {
            if(webView == null) {
                // Inflate layout
                LayoutInflater minflater = LayoutInflater.from(activity);
                mainView = minflater.inflate(layoutId, null);

                // Get views
                webView = (WebView)mainView.findViewById(webviewId);
                ProgressBar progressBar = (ProgressBar)mainView.findViewById(progressId);

                // Create SKUrlHandler and register for webview link callbacks from it,
                // then create and set SKWebViewClient
                skUrlHandler = skUrlHandlerFactory.getUrlHandler();
                skUrlHandler.registerWebViewCallback(this);
                skWebViewClient = new SKWebViewClient(activity, null, progressBar, webView, null, null, null, null, this, skUrlHandler);
                webView.setWebViewClient(skWebViewClient);
                webView.setWebChromeClient(new WebChromeClient());
                webView.setBackgroundColor(Color.TRANSPARENT);

                // Configure scroll bars
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);

                // Set height and begin height calculation process
                setHeight(minimumHeight);
                calculatingHeight = true;

                // Set the webView's height to the content height once the webview has actually rendered
                // its content
                webView.setPictureListener(new WebView.PictureListener() {
                    @Override
                    public void onNewPicture(WebView view, Picture picture) {
                        // Only the first picture after a load or a fitted request resizes the row;
                        // later pictures leave the height alone.
                        if (calculatingHeight) {
                            setHeight(webView.getContentHeight());
                            calculatingHeight = false;
                        }
                    }
                });

                // Configure webview
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setBuiltInZoomControls(false);
                webView.loadUrl(url);

                view = mainView;
            }
            else {
                view = mainView;
            }
        }

        setImages(view);

        return view;
    }

    public void setImages(View v) {
        if (setImages) {
            //so we can set layout images
            v.setBackgroundResource(backgroundId);
        }
    }

    /**
     * A null URL is ignored. With a live WebView, the page reloads only when the URL differs from
     * the one it originally loaded, so refreshing with the same address causes no reload. Without
     * a WebView, the URL is kept for the next getView.
     */
    public void refresh(String url) {
        if (url != null) {
            if (webView != null) {
                String loadedUrl = webView.getOriginalUrl();
                if (!url.equals(loadedUrl)) {
                    webView.loadUrl(url);
                }
            }
            else {
                this.url = url;
            }
        }
    }

    @Override
    public void registerWebViewCallback(IWebViewLinkHandlerCallback callback) {
        // We're not doing anything with this, yet...
    }

    @Override
    public void unregisterWebViewCallback() {
        // We're not doing anything with this, yet...
    }

    @Override
    public void loadUrl(String url) {
        // Requests that arrive before getView or after destroyAdapter are dropped, not queued.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void closeWebView() {
        // We don't have a window, so we don't need to close the webview
    }

    /**
     * Claims any link whose parsed path equals "height" and returns true even when the height
     * value is missing or can't be parsed. Every other link returns false.
     */
    @Override
    public boolean handleNativeLink(String url) {
        boolean handlerFound = false;

        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (HEIGHT_URL_PATH.equals(path)) {
            // Get the specified height, convert if necessary, and update the webview
            String heightString = uri.getQueryParameter(HEIGHT_HEIGHT_KEY);
            // "fitted", in any case, restarts measuring: the row drops to the minimum, the next
            // picture applies the content height, and notifyDataSetChanged has the list lay the
            // row out again.
            if (HEIGHT_HEIGHT_FITTED.equalsIgnoreCase(heightString)) {
                setHeight(minimumHeight);
                calculatingHeight = true;
                notifyDataSetChanged();
            }
            else if (heightString != null) {
                try {
                    // A number such as height=250 is taken as dip and applied directly, with no
                    // re-measuring; a value like "abc" leaves the height as it was.
                    setHeight(Float.parseFloat(heightString));
                }
                catch (NumberFormatException e) {
                    // Something went wrong, don't update the height
                }
            }

            handlerFound = true;
        }

        return handlerFound;
    }

}
