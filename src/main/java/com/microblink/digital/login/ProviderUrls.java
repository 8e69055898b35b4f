/*
 * Builds login flow addresses for a provider by placing provider.type() into fixed templates, so
 * one class serves every provider whose pages follow this layout. Methods it does not override,
 * such as accountUrl and enrollmentUrl, still throw IllegalAccessError from UrlProvider.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.microblink.digital.Provider;

import java.util.Locale;

/**
 * Yahoo/aol URLs implementation
 */
public final class ProviderUrls extends UrlProvider {

    @NonNull
    public final Provider provider;

    public ProviderUrls(@NonNull Provider provider) {
        this.provider = provider;
    }

    @NonNull
    public String formatUrl(@NonNull String url) {
        // Every template has exactly one %s, in the host name, and Locale.US keeps the result
        // independent of the device locale.
        return String.format(Locale.US, url, provider.type());
    }

    @NonNull
    @Override
    public String captchaUrl() {
        return formatUrl("https://login.%s.com/account/challenge/recaptcha");
    }

    @NonNull
    @Override
    public String createAppPasswordUrl() {
        return formatUrl("https://login.%s.com/myaccount/security/app-password");
    }

    @NonNull
    @Override
    public String homeUrl() {
        return formatUrl("https://www.%s.com/?");
    }

    @NonNull
    @Override
    public String loginUrl() {
        return formatUrl("https://login.%s.com/?done");
    }

    @NonNull
    @Override
    public String passwordsUrl() {
        return formatUrl("https://login.%s.com/account/challenge/password");
    }

    @NonNull
    @Override
    public String pushUrl() {
        return formatUrl("https://login.%s.com/account/challenge/push");
    }

    @NonNull
    @Override
    public String defaultUrl() {
        // Uses the same template as createAppPasswordUrl, so loading the default page opens the
        // app password page.
        return formatUrl("https://login.%s.com/myaccount/security/app-password");
    }

    @NonNull
    @Override
    public String tokenUrl() {
        return formatUrl("https://login.%s.com/account/challenge/web-authn");
    }

    @NonNull
    @Override
    public String twoFactorUrl() {
        return formatUrl("https://login.%s.com/account/challenge/challenge-selector");
    }
}
