/*
 * A shipment: a status string and the list of products in it, made through the nested Builder and
 * passed between Android components as a Parcelable. build hands the Builder to the constructor,
 * which copies its public fields, and the Parcel constructor restores them in the order
 * writeToParcel writes them.
 */
package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
public final class Shipment implements Parcelable {

    /** Shipment status code. */
    @NonNull
    private final String status;

    /** A list of products for shipping. */
    @NonNull
    private final List<Product> products;

    // The product list is kept by reference, not copied, so later changes to the builder's list
    // also show in the shipment.
    public Shipment(@NonNull Builder builder) {
        status = builder.status;
        products = builder.products;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns shipment <i>products</i>.
     */
    @NonNull
    public List<Product> products() {
        return products;
    }

    /**
     * Returns shipment status.
     */
    @NonNull
    public String status() {
        return status;
    }

    @SuppressWarnings("NullableProblems")
    @NonNull
    @Override
    public String toString() {
        return "Shipment{" +
                "status='" + status + '\'' +
                ", products=" + products +
                '}';
    }

    /**
     * Used to create a {@link Shipment} instance.
     */
    @SuppressWarnings("unused")
    public static final class Builder {
        /**
         * Public and unchecked, so either field may be set directly or through the chained
         * setters; build passes on whatever is there.
         */
        public String status;
        public List<Product> products;

        @NonNull
        public Shipment build() {
            return new Shipment(this);
        }

        /**
         * Sets a list of products for shipping.
         */
        @NonNull
        public Builder products(@NonNull List<Product> products) {
            this.products = products;
            return this;
        }

        /**
         * Sets shipment status code.
         */
        @NonNull
        public Builder status(String status) {
            this.status = status;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "Builder{" +
                    "status='" + status + '\'' +
                    ", products=" + products +
                    '}';
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Status first, then products; the Parcel constructor must read them in the same order.
        // writeTypedList writes each product through its own writeToParcel.
        dest.writeString(status);
        dest.writeTypedList(products);
    }

    // createTypedArrayList rebuilds each Product with Product.CREATOR, which pairs with the
    // writeTypedList call in writeToParcel.
    public Shipment(@NonNull Parcel in) {
        status = in.readString();
        //noinspection ConstantConditions
        products = in.createTypedArrayList(Product.CREATOR);
    }

    public static final Creator<Shipment> CREATOR = new Creator<Shipment>() {
        @Override
        public Shipment createFromParcel(Parcel in) {
            return new Shipment(in);
        }

        @Override
        public Shipment[] newArray(int size) {
            return new Shipment[size];
        }
    };
}
