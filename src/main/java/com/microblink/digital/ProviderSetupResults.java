/*
 * Lists the outcomes that provider setup can report, from credential errors to app-password
 * creation.
 */
package com.microblink.digital;

import androidx.annotation.Keep;

@Keep
public enum ProviderSetupResults {
    BAD_PASSWORD,
    BAD_EMAIL,
    CREATED_APP_PASSWORD,
    NO_CREDENTIALS,
    LSA_ENABLED,
    NO_APP_PASSWORD,
    UNKNOWN,
    DUPLICATE_EMAIL
}
