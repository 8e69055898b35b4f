/*
 * Forwards web page console messages to the debug log, skipping null messages and messages with
 * empty text.
 */
package com.microblink.digital.login;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;

/**
 * Web chrome client which redirects logger to timberland logger
 */
public class ConsoleLogClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null) {
            final String message = consoleMessage.message();
            if (!StringUtils.isNullOrEmpty(message)) {
                Timberland.d(message);
            }
        }
        // Returning true tells the WebView the message was handled, so it does not also write the
        // message to its own log.
        return true;
    }
}
