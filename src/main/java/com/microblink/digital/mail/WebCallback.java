package com.microblink.digital.mail;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

/**
 * A client callback interface to handle email data
 */
public interface WebCallback {

    /**
     * A callback interface that handles data sent from a web page
     * @param webData the data sent from the web page
     */
    @JavascriptInterface
    void callbackHandler(@NonNull String webData);
}
