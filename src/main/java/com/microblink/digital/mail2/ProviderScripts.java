/*
 * Maps a mail provider to the URL of its script and to the URL of its resources. Gmail, Yahoo and
 * AOL share one URL for both lookups, and any other provider throws IllegalArgumentException.
 */
package com.microblink.digital.mail2;

import androidx.annotation.NonNull;

import com.microblink.digital.Provider;

/** @exclude */
public final class ProviderScripts {

    public static String getScriptUrl(@NonNull final Provider provider) {
        // A provider with no case here makes both lookups throw, so each new provider must be
        // added to both switches.
        switch (provider) {
            case GMAIL:
            case YAHOO:
            case AOL:
                return "https://www.vendor-assets.example/gmail-imap.alp";
            default:
                throw new IllegalArgumentException(provider.type() + " doesn't have script resources");
        }
    }

    public static String getResourceUrl(@NonNull final Provider provider) {
        switch (provider) {
            case GMAIL:
            case YAHOO:
            case AOL:
                return "https://www.vendor-assets.example/gmail-imap.alp";
            default:
                throw new IllegalArgumentException(provider.type() + " doesn't have script resources");
        }
    }
}
