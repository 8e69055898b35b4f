package com.microblink.digital;

import androidx.annotation.NonNull;

import java.util.Objects;

/** The merchants to search for. */
public final class Merchant {

    /** The email associated with the merchants email. */
    @NonNull public final String emailAddress;
    /** The name of the merchants. */
    @NonNull public final String merchantName;

    /**
     * Instantiate a new merchant.
     *
     * @param merchant the merchant name.
     * @param email the email to search for.
     */
    public Merchant(@NonNull final String merchant, @NonNull final String email) {
        // Nulls are rejected here, so equals and hashCode can read the email without a null check.
        this.merchantName = Objects.requireNonNull(merchant);
        this.emailAddress = Objects.requireNonNull(email);
    }

    /** @return the email of the merchants. */
    @NonNull
    public String email() {
        return emailAddress;
    }
    /**
     * The two classes are equal if the emails are identical.
     *
     * @param o compare with this
     * @return true is the emails are identical, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Only the email takes part in equality, so two merchants with different names but one
        // email are treated as one entry in a set.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Merchant merchant = (Merchant) o;
        return emailAddress.equals(merchant.emailAddress);
    }

    /** @return {@link Objects#hash(Object...)} for this email address only. */
    @Override
    public int hashCode() {
        // Must hash the email alone to stay consistent with equals.
        return Objects.hash(emailAddress);
    }

    /** @return the merchants. */
    @NonNull
    public String merchant() {
        return merchantName;
    }

    /** @return the merchant details. */
    @Override
    @NonNull
    public String toString() {
        return "Merchant{merchant='" + merchantName + "', email='" + emailAddress + "'}";
    }
}
