package com.microblink.digital.login;

import androidx.webkit.WebViewClientCompat;

/**
 * Base for login web view clients; reset lets the owner drop listener references when the view
 * goes away.
 */
public abstract class LoginWebViewClient extends WebViewClientCompat {

    /**
     * Resets the client, releasing the references it holds.
     */
    public abstract void reset();
}
