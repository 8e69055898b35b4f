/*
 * Bundles four optional values (payment method, card type, card issuer and amount) into a
 * Parcelable so they can be passed between Android components. Any of the four may be null.
 * writeToParcel writes them in a fixed order and the Parcel constructor reads them back in that
 * same order, so the two must change together.
 */
package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

@Keep
public final class PaymentMethod implements Parcelable {

    /**
     * Delegates to the Parcel constructor, which restores null parts as null.
     */
    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel source) {
            return new PaymentMethod(source);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    @Nullable
    private final StringType paymentMethod;
    @Nullable
    private final StringType cardType;
    @Nullable
    private final StringType cardIssuer;
    @Nullable
    private final FloatType amount;

    public PaymentMethod(
            @Nullable StringType paymentMethod, @Nullable StringType cardType,
            @Nullable StringType cardIssuer, @Nullable FloatType amount
    ) {
        this.paymentMethod = paymentMethod;
        this.cardType = cardType;
        this.cardIssuer = cardIssuer;
        this.amount = amount;
    }

    /**
     * readParcelable returns null where null was written, so absent parts survive a round trip.
     * The amount uses FloatType's class loader and the other three use StringType's.
     */
    public PaymentMethod(@NonNull Parcel in) {
        paymentMethod = in.readParcelable(StringType.class.getClassLoader());
        cardType = in.readParcelable(StringType.class.getClassLoader());
        cardIssuer = in.readParcelable(StringType.class.getClassLoader());
        amount = in.readParcelable(FloatType.class.getClassLoader());
    }

    @Nullable
    public FloatType amount() {
        return amount;
    }

    @Nullable
    public StringType cardIssuer() {
        return cardIssuer;
    }

    @Nullable
    public StringType cardType() {
        return cardType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public StringType paymentMethod() {
        return paymentMethod;
    }

    /**
     * Null parts print as "null"; parts that are set use their own toString.
     */
    @NonNull
    @Override
    public String toString() {
        return "PaymentMethod{" +
                "paymentMethod=" + paymentMethod +
                ", cardType=" + cardType +
                ", cardIssuer=" + cardIssuer +
                ", amount=" + amount +
                '}';
    }

    /**
     * writeParcelable accepts null and records it, so no null checks are needed here; flags are
     * passed on to each part.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(paymentMethod, flags);
        dest.writeParcelable(cardType, flags);
        dest.writeParcelable(cardIssuer, flags);
        dest.writeParcelable(amount, flags);
    }

}
