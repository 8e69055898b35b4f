/*
 * Holds three immutable values, with value-based equality, hashing and a readable string form.
 */
package com.melmetro.app.util;

public class Tuple<T, U, V> {

    public final T first;
    public final U second;
    public final V third;

    public Tuple(T first, U second, V third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only tuples of exactly the same runtime class can compare equal, and a null field equals
        // only a null field.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Tuple tuple = (Tuple) obj;
        if (this.first != null ? !this.first.equals(tuple.first) : tuple.first != null) {
            return false;
        }
        if (this.second != null ? !this.second.equals(tuple.second) : tuple.second != null) {
            return false;
        }
        return this.third != null ? this.third.equals(tuple.third) : tuple.third == null;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // Field hashes combine as (h1 * 31 + h2) * 31 + h3, with null counting as 0. For example,
        // hashes 1, 2 and 3 give 1026, which stays consistent with equals.
        int hashCode = (this.first != null ? this.first.hashCode() : 0) * 31;
        int hashCode2 = (hashCode + (this.second != null ? this.second.hashCode() : 0)) * 31;
        if (this.third != null) {
            i = this.third.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public String toString() {
        return "Tuple{1: " + this.first + ", 2: " + this.second + ", 3: " + this.third + "}";
    }
}
