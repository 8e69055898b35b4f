/*
 * Wraps a tax id for use as a lookup key in MerchantResultCoordinators, whose map relies on equals
 * and hashCode. Two matches with the same id are equal and hash alike, as are two with null ids,
 * so they share one lookup entry.
 */
package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

public class TaxMatch {

    private String taxId;

    public TaxMatch(String taxId) {
        this.taxId = taxId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaxMatch taxMatch = (TaxMatch) o;
        return taxId != null ? taxId.equals(taxMatch.taxId) : taxMatch.taxId == null;
    }

    @Override
    public int hashCode() {
        return taxId != null ? taxId.hashCode() : 0;
    }

    public String taxId() {
        return taxId;
    }

    @NonNull
    @Override
    public String toString() {
        return "TaxMatch{" +
                "taxId='" + taxId + '\'' +
                '}';
    }
}
