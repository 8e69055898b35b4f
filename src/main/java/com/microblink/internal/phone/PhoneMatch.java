/*
 * Wraps one PhoneNumber as a match result and hands equality and hashing to that number, so two
 * matches with equal numbers compare and hash alike.
 */
package com.microblink.internal.phone;

import androidx.annotation.NonNull;

public class PhoneMatch {

    private PhoneNumber phoneNumber;

    public PhoneMatch(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PhoneNumber phoneNumber() {
        return phoneNumber;
    }

    @NonNull
    @Override
    public String toString() {
        return "PhoneMatch{" +
                "number=" + phoneNumber +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhoneMatch that = (PhoneMatch) o;

        // A null number equals only another null number; otherwise PhoneNumber.equals decides.
        return phoneNumber != null ? phoneNumber.equals(that.phoneNumber) : that.phoneNumber == null;
    }

    @Override
    public int hashCode() {
        return phoneNumber != null ? phoneNumber.hashCode() : 0;
    }
}
