/*
 * Supplies fixed Google account page addresses: the account home, the two-step verification
 * enrollment prompt and, as the default, the app passwords page.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

public class GoogleAccountUrls extends UrlProvider {
    @Override @NonNull public String accountUrl() {
        return "https://myaccount.google.com/";
    }
    @Override @NonNull public String enrollmentUrl() {
        return "https://myaccount.google.com/signinoptions/two-step-verification/enroll-prompt";
    }
    @Override @NonNull public String defaultUrl() {
        return "https://myaccount.google.com/apppasswords";
    }
}
