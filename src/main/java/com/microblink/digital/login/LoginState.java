/*
 * Names the steps and outcomes a login flow reports through LoginListener, from showing the web
 * view or progress to alerts and bad email or password results.
 */
package com.microblink.digital.login;

/**
 * Login flow state
 */
public enum LoginState {
    SHOW_WEB_VIEW,
    SHOW_PROGRESS,
    ALERT_WRONG_EMAIL,
    ALERT_CAPTCHA,
    ALERT_START_2FA,
    ALERT_APP_PASSWORD,
    GENERATE_PASSWORD,
    IMAP_VERIFICATION,
    BAD_EMAIL,
    BAD_PASSWORD;

    /**
     * Builds a fresh array in declaration order on every call, so a caller can modify its copy
     * without affecting other callers.
     */
    public static LoginState[] allStates() {
        return new LoginState[] {
                SHOW_WEB_VIEW,
                SHOW_PROGRESS,
                ALERT_WRONG_EMAIL,
                ALERT_CAPTCHA,
                ALERT_START_2FA,
                ALERT_APP_PASSWORD,
                GENERATE_PASSWORD,
                IMAP_VERIFICATION,
                BAD_EMAIL,
                BAD_PASSWORD
        };
    }
}
