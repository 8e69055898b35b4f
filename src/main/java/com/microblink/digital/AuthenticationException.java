/*
 * Checked exception with only a message, raised when authentication fails.
 */
package com.microblink.digital;

import androidx.annotation.Keep;

@Keep
public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }

}
