/*
 * Pairs a package name with a date, as produced by Security.parseSecurePackage from a decrypted
 * token; the constructor throws NullPointerException if either is null.
 */
package com.microblink.core;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.Objects;

public final class SecurePackage {

    @NonNull
    public final String packageName;

    @NonNull
    public final Date date;

    /**
     * The fields are public and final, so reading them directly or through the accessors gives the
     * same values.
     */
    public SecurePackage(@NonNull String packageName, @NonNull Date date) {
        Objects.requireNonNull(packageName);
        this.packageName = packageName;

        Objects.requireNonNull(date);
        this.date = date;
    }

    @NonNull
    public Date date() {
        return this.date;
    }

    @NonNull
    public String packageName() {
        return this.packageName;
    }

    @NonNull
    @Override
    public String toString() {
        return "SecureToken{" +
                "packageName='" + packageName + '\'' +
                ", date=" + date +
                '}';
    }
}
