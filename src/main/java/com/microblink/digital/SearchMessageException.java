/*
 * An unchecked exception that carries only a message, with no cause.
 */
package com.microblink.digital;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public final class SearchMessageException extends RuntimeException {

    public SearchMessageException(@NonNull String message) {
        super(message);
    }
}
