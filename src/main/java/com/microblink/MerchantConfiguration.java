/*
 * An immutable set of three flags that chooses which merchant lookups to run: Google by address,
 * Google by phone and Yelp by phone. Instances come either from Builder, whose defaults turn on
 * only the Yelp phone lookup, or from a Parcel. writeToParcel writes one byte per flag in the
 * order Google phone, Yelp phone, Google address, and the Parcel constructor reads them back in
 * that same order, so the two must always be changed together.
 */
package com.microblink;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Configure what data sources should be looked up for
 */
public final class MerchantConfiguration implements Parcelable {

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Parcelable requires this static creator to rebuild instances and arrays when they are
     * unmarshalled from a Parcel.
     */
    public static final Creator<MerchantConfiguration> CREATOR = new Creator<MerchantConfiguration>() {
        @Override
        public MerchantConfiguration createFromParcel(final Parcel source) {
            return new MerchantConfiguration(source);
        }

        @Override
        public MerchantConfiguration[] newArray(final int size) {
            return new MerchantConfiguration[size];
        }
    };
    private final boolean googleAddressLookup;
    private final boolean googlePhoneLookup;
    private final boolean yelpPhoneLookup;

    /**
     * Copies the builder's values, so changing the builder after build does not affect instances
     * it has already made.
     */
    private MerchantConfiguration(@NonNull final Builder builder) {
        this.googlePhoneLookup = builder.googlePhoneLookup;
        this.yelpPhoneLookup = builder.yelpPhoneLookup;
        this.googleAddressLookup = builder.googleAddressLookup;
    }

    public MerchantConfiguration(final Parcel source) {
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.googlePhoneLookup = source.readByte() != 0;
        this.yelpPhoneLookup = source.readByte() != 0;
        this.googleAddressLookup = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public boolean googleAddressLookup() {
        return googleAddressLookup;
    }

    public boolean googlePhoneLookup() {
        return googlePhoneLookup;
    }

    @Override
    public String toString() {
        return "MerchantConfiguration{" +
                "googlePhoneLookup=" + googlePhoneLookup +
                ", yelpPhoneLookup=" + yelpPhoneLookup +
                ", googleAddressLookup=" + googleAddressLookup +
                '}';
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByte(this.googlePhoneLookup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.yelpPhoneLookup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.googleAddressLookup ? (byte) 1 : (byte) 0);
    }

    public boolean yelpPhoneLookup() {
        return yelpPhoneLookup;
    }

    public static final class Builder {
        private boolean googleAddressLookup = false;
        private boolean googlePhoneLookup = false;
        /**
         * The only lookup that is on by default. Google lookups must be turned on explicitly.
         */
        private boolean yelpPhoneLookup = true;

        public Builder() {
        }

        @NonNull
        public MerchantConfiguration build() {
            // Each call makes a new instance, so one builder can be adjusted and built again.
            return new MerchantConfiguration(this);
        }

        @NonNull
        public Builder googleAddressLookup(final boolean googleAddressLookup) {
            this.googleAddressLookup = googleAddressLookup;
            return this;
        }

        @NonNull
        public Builder googlePhoneLookup(final boolean googlePhoneLookup) {
            this.googlePhoneLookup = googlePhoneLookup;
            return this;
        }

        @NonNull
        public Builder yelpPhoneLookup(final boolean yelpPhoneLookup) {
            this.yelpPhoneLookup = yelpPhoneLookup;
            return this;
        }
    }

}
