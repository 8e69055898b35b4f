/*
 * Supplies the addresses of the provider's login-flow pages by filling each template's single %s
 * with provider.type(), using US-locale formatting. LoginPageClient matches loaded pages against
 * these addresses by prefix. createAppPasswordUrl and defaultUrl return the same address, so a
 * page matching one also matches the other.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.microblink.digital.Provider;

import java.util.Locale;

public class ProviderLoginUrls extends UrlProvider {

    @NonNull
    public final Provider provider;

    public ProviderLoginUrls(@NonNull Provider provider) {
        this.provider = provider;
    }

    @NonNull
    public final String formatUrl(@NonNull String url) {
        return String.format(Locale.US, url, provider.type());
    }

    @NonNull
    @Override
    public String appPasswordUrl() {
        return formatUrl("https://login.%s.com/account/security/app-passwords/add");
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
