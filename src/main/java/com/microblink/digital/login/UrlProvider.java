package com.microblink.digital.login;

import androidx.annotation.NonNull;

/**
 * URL provider abstract class
 */
public abstract class UrlProvider {

    /**
     * Retrieves default URL
     * @return default URL
     */
    @NonNull
    public abstract String defaultUrl();

    /**
     * Retrieves account URL
     * @return account URL
     */
    @NonNull
    public String accountUrl() {
        // Every URL getter except defaultUrl throws by default, so a subclass must override each
        // one its login flow reaches; one it misses fails only when called.
        throw new IllegalAccessError("account should be overridden in subclass");
    }

    /**
     * Retrieves app password URL
     * @return app password URL
     */
    @NonNull
    public String appPasswordUrl() {
        throw new IllegalAccessError("app password should be overridden in subclass");
    }

    /**
     * Retrieves captcha URL
     * @return captcha URL
     */
    public String captchaUrl() {
        // Unlike the other getters this one carries no @NonNull, but the base version never
        // returns and only throws.
        throw new IllegalAccessError("captcha should be overridden in subclass");
    }

    /**
     * Retrieves create app password URL
     * @return create app password URL
     */
    @NonNull
    public String createAppPasswordUrl() {
        throw new IllegalAccessError("create app password should be overridden in subclass");
    }

    /**
     * Retrieves enroll URL
     * @return enroll URL
     */
    @NonNull
    public String enrollmentUrl() {
        throw new IllegalAccessError("enrollment should be overridden in subclass");
    }

    /**
     * Retrieves home URL
     * @return home URL
     */
    @NonNull
    public String homeUrl() {
        throw new IllegalAccessError("home should be overridden in subclass");
    }

    /**
     * Retrieves login URL
     * @return login URL
     */
    @NonNull
    public String loginUrl() {
        throw new IllegalAccessError("login should be overridden in subclass");
    }

    /**
     * Retrieves passwords URL
     * @return passwords URL
     */
    @NonNull
    public String passwordsUrl() {
        throw new IllegalAccessError("passwords should be overridden in subclass");
    }

    /**
     * Retrieves push URL
     * @return push URL
     */
    @NonNull
    public String pushUrl() {
        throw new IllegalAccessError("push should be overridden in subclass");
    }

    /**
     * Retrieves token URL
     * @return token URL
     */
    @NonNull
    public String tokenUrl() {
        throw new IllegalAccessError("token should be overridden in subclass");
    }

    /**
     * Retrieves two factor URL
     * @return two factor URL
     */
    @NonNull
    public String twoFactorUrl() {
        throw new IllegalAccessError("two factor should be overridden in subclass");
    }
}
