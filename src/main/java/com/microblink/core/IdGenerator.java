/*
 * Returns a fresh random UUID string on every id() call.
 */
package com.microblink.core;

import androidx.annotation.NonNull;

import java.util.UUID;

public final class IdGenerator {

    @NonNull
    public String id() {
        return UUID.randomUUID().toString();
    }

}
