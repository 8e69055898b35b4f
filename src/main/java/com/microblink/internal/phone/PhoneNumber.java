/*
 * Mutable value holder for a phone number and its country calling code. Setters return this so
 * calls can be chained, and equality and hashing use both fields.
 */
package com.microblink.internal.phone;

public final class PhoneNumber {

    /**
     * The country calling code, defaults to 1.
     */
    private int countryCode = 1;

    /**
     * A phone number string.
     */
    private String number;

    public PhoneNumber() {
    }

    public int countryCode() {
        return countryCode;
    }

    public String number() {
        return number;
    }

    public PhoneNumber countryCode(int countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    /**
     * Stores the string as given, with no cleanup; PhoneMatchMapper strips parentheses and hyphens
     * before calling this.
     */
    public PhoneNumber number(String number) {
        this.number = number;
        return this;
    }

    @Override
    public String toString() {
        return "PhoneNumber{" +
                "countryCode=" + countryCode +
                ", number='" + number + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhoneNumber that = (PhoneNumber) o;
        // Equal number text with different country codes is not equal.
        if (countryCode != that.countryCode) return false;
        return number != null ? number.equals(that.number) : that.number == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination: country code 1 with a null number gives 31 * 1
        // + 0 = 31.
        int result = countryCode;
        result = 31 * result + (number != null ? number.hashCode() : 0);
        return result;
    }
}
