/*
 * Unchecked exception that carries only a message.
 */
package com.microblink;

import androidx.annotation.NonNull;

public class SymbolsNotFoundException
        extends RuntimeException {

    public SymbolsNotFoundException(@NonNull String message) {
        super(message);
    }
}
