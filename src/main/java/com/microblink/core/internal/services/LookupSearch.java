/*
 * Immutable value for one product line to look up: description, product number, line, prices, rsd
 * sub-products with prefix and postfix, two confidences and a weight flag, assembled through the
 * nested Builder. Callers chain the Builder setters and then call build(), which passes the
 * Builder to the constructor. The constructor copies each value through the Builder's static
 * getters, so later changes to the Builder's scalar or string fields don't reach an object that is
 * already built.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.List;

public final class LookupSearch {

    @Nullable
    public final String description;
    @Nullable
    public final String productNumber;
    /**
     * line, the prices and the confidences are plain primitives, so an unset value reads as 0 or
     * 0.0 and can't be told apart from an explicit zero.
     */
    public final int line;
    public final float unitPrice;
    public final float fullPrice;
    @NonNull
    public final List<String> subProductsRsd;
    public final String rsdPrefix;
    public final String rsdPostfix;
    public final float rsdConfidence;
    public final float rpnConfidence;
    public final boolean hasWeight;

    /**
     * Reads each value through the static Builder getters. The subProductsRsd list reference is
     * taken as it is, so changes made to that list afterwards show up in every LookupSearch built
     * from it.
     */
    public LookupSearch(@NonNull Builder builder) {
        description = Builder.getDescription(builder);
        productNumber = Builder.getProductNumber(builder);
        line = Builder.getLine(builder);
        unitPrice = Builder.getUnitPrice(builder);
        fullPrice = Builder.getFullPrice(builder);
        subProductsRsd = Builder.getSubProductsRsd(builder);
        rsdPrefix = Builder.getRsdPrefix(builder);
        rsdPostfix = Builder.getRsdPostfix(builder);
        rsdConfidence = Builder.getRsdConfidence(builder);
        rpnConfidence = Builder.getRpnConfidence(builder);
        hasWeight = Builder.getHasWeight(builder);
    }

    /**
     * Shorthand for new Builder(); every field starts at its Java default (null, 0 or false) until
     * a setter is called.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public @Nullable String description() {
        return description;
    }

    public float fullPrice() {
        return fullPrice;
    }

    public boolean hasWeight() {
        return hasWeight;
    }

    public int line() {
        return line;
    }

    public @Nullable String productNumber() {
        return productNumber;
    }

    public float rpnConfidence() {
        return rpnConfidence;
    }

    public float rsdConfidence() {
        return rsdConfidence;
    }

    public String rsdPostfix() {
        return rsdPostfix;
    }

    public String rsdPrefix() {
        return rsdPrefix;
    }

    public @NonNull List<String> subProductsRsd() {
        return subProductsRsd;
    }

    public float unitPrice() {
        return unitPrice;
    }

    /**
     * Prints all eleven fields in declaration order, with strings in quotes and the list printed
     * through its own toString.
     */
    @Override
    public String toString() {
        return "LookupSearch{" +
                "description='" + description + '\'' +
                ", productNumber='" + productNumber + '\'' +
                ", line=" + line +
                ", unitPrice=" + unitPrice +
                ", fullPrice=" + fullPrice +
                ", subProductsRsd=" + subProductsRsd +
                ", rsdPrefix='" + rsdPrefix + '\'' +
                ", rsdPostfix='" + rsdPostfix + '\'' +
                ", rsdConfidence=" + rsdConfidence +
                ", rpnConfidence=" + rpnConfidence +
                ", hasWeight=" + hasWeight +
                '}';
    }

    /**
     * Mutable accumulator whose fields are public and can be assigned directly or through setters
     * that write one field and return this for chaining. One Builder may call build() several
     * times, and each call yields a separate LookupSearch holding the values present at that
     * moment.
     */
    public static class Builder {
        @Nullable
        public String description;
        @Nullable
        public String productNumber;
        public int line;
        public float unitPrice;
        public float fullPrice;
        @NonNull
        public List<String> subProductsRsd;
        public String rsdPrefix;
        public String rsdPostfix;
        public float rsdConfidence;
        public float rpnConfidence;
        public boolean hasWeight;

        public Builder() {
        }

        /**
         * Takes a snapshot of the current field values with no validation, so zero prices or
         * confidences pass through unchanged.
         */
        public @NonNull LookupSearch build() {
            return new LookupSearch(this);
        }

        public Builder description(@Nullable String description) {
            this.description = description;
            return this;
        }

        public Builder fullPrice(float fullPrice) {
            this.fullPrice = fullPrice;
            return this;
        }

        public Builder hasWeight(boolean hasWeight) {
            this.hasWeight = hasWeight;
            return this;
        }

        public Builder line(int line) {
            this.line = line;
            return this;
        }

        public Builder productNumber(@Nullable String productNumber) {
            this.productNumber = productNumber;
            return this;
        }

        public Builder rpnConfidence(float rpnConfidence) {
            this.rpnConfidence = rpnConfidence;
            return this;
        }

        public Builder rsdConfidence(float rsdConfidence) {
            this.rsdConfidence = rsdConfidence;
            return this;
        }

        public Builder rsdPostfix(String rsdPostfix) {
            this.rsdPostfix = rsdPostfix;
            return this;
        }
        public Builder rsdPrefix(String rsdPrefix) {
            this.rsdPrefix = rsdPrefix;
            return this;
        }

        /**
         * Stores the caller's list without copying it; see the constructor for what that list
         * reference shares.
         */
        public Builder subProductsRsd(@NonNull List<String> subProductsRsd) {
            this.subProductsRsd = subProductsRsd;
            return this;
        }

        public Builder unitPrice(float unitPrice) {
            this.unitPrice = unitPrice;
            return this;
        }

        /**
         * The static getters take the Builder as an argument and return its field unchanged; the
         * LookupSearch constructor reads every value through them.
         */
        public static boolean getHasWeight(Builder builder) {
            return builder.hasWeight;
        }

        public static float getFullPrice(Builder builder) {
            return builder.fullPrice;
        }

        public static float getRsdConfidence(Builder builder) {
            return builder.rsdConfidence;
        }

        public static float getRpnConfidence(Builder builder) {
            return builder.rpnConfidence;
        }

        public static int getLine(Builder builder) {
            return builder.line;
        }

        public static String getDescription(Builder builder) {
            return builder.description;
        }

        public static float getUnitPrice(Builder builder) {
            return builder.unitPrice;
        }

        /**
         * Returns the raw List type, which the constructor assigns to its List<String> field
         * without a type check.
         */
        public static List getSubProductsRsd(Builder builder) {
            return builder.subProductsRsd;
        }

        public static String getProductNumber(Builder builder) {
            return builder.productNumber;
        }

        public static String getRsdPrefix(Builder builder) {
            return builder.rsdPrefix;
        }

        public static String getRsdPostfix(Builder builder) {
            return builder.rsdPostfix;
        }
    }
}
