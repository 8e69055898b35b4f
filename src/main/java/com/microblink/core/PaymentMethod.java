package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import annotations.Nullable2;

/**
 * Every field may be null, including amount. A Parcel round trip keeps null fields null.
 */
@Keep
public final class PaymentMethod implements Parcelable {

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

    @Nullable2
    private final StringType paymentMethod;
    @Nullable2
    private final StringType cardType;
    @Nullable2
    private final StringType cardIssuer;
    @Nullable2
    private final FloatType amount;

    public PaymentMethod(
            @Nullable2 StringType paymentMethod, @Nullable2 StringType cardType,
            @Nullable2 StringType cardIssuer, @Nullable2 FloatType amount
    ) {
        this.paymentMethod = paymentMethod;
        this.cardType = cardType;
        this.cardIssuer = cardIssuer;
        this.amount = amount;
    }

    /**
     * Reads in the order writeToParcel writes: paymentMethod, cardType, cardIssuer, amount. Each
     * nested type's class loader is passed so readParcelable can rebuild it.
     */
    public PaymentMethod(@NonNull Parcel in) {
        paymentMethod = in.readParcelable(StringType.class.getClassLoader());
        cardType = in.readParcelable(StringType.class.getClassLoader());
        cardIssuer = in.readParcelable(StringType.class.getClassLoader());
        amount = in.readParcelable(FloatType.class.getClassLoader());
    }

    @Nullable2
    public FloatType amount() {
        return amount;
    }

    @Nullable2
    public StringType cardIssuer() {
        return cardIssuer;
    }

    @Nullable2
    public StringType cardType() {
        return cardType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable2
    public StringType paymentMethod() {
        return paymentMethod;
    }

    @NonNull
    @Override
    public String toString() {
        // Null fields print as "null".
        return "PaymentMethod{" +
                "paymentMethod=" + paymentMethod +
                ", cardType=" + cardType +
                ", cardIssuer=" + cardIssuer +
                ", amount=" + amount +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // writeParcelable records a null instead of skipping it. An absent field therefore reads
        // back as null and does not shift the fields after it.
        dest.writeParcelable(paymentMethod, flags);
        dest.writeParcelable(cardType, flags);
        dest.writeParcelable(cardIssuer, flags);
        dest.writeParcelable(amount, flags);
    }

}
