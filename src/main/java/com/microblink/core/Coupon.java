package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.Objects;

@Keep
public final class Coupon implements Parcelable {

    private int relatedProductIndex = -1;
    private final CouponType couponType;
    private final FloatType amount;
    private final StringType sku;
    private final StringType description;

    public Coupon(
            @Nullable final CouponType couponType,
            @Nullable final FloatType amount,
            @Nullable final StringType sku,
            @Nullable final StringType description ) {
        this( couponType, amount, sku, description, -1 );
    }

    public Coupon(
            @Nullable final CouponType couponType,
            @Nullable final FloatType amount,
            @Nullable final StringType sku,
            @Nullable final StringType description,
            int relatedProductIndex ) {
        this.amount = amount;
        this.couponType = couponType;
        this.sku = sku;
        this.description = description;
        this.relatedProductIndex = relatedProductIndex;
    }

    public Coupon( @NonNull final Parcel source ) {
        couponType = source.readParcelable( CouponType.class.getClassLoader() );
        amount = source.readParcelable( FloatType.class.getClassLoader() );
        sku = source.readParcelable( StringType.class.getClassLoader() );
        description = source.readParcelable( StringType.class.getClassLoader() );
        relatedProductIndex = source.readInt();
    }

    @Nullable
    public final FloatType amount() {
        return amount;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public final StringType description() {
        return description;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * <p>
     * Two {@link Coupon} instances are equal if
     * {@link Coupon#couponType}
     * and {@link Coupon#sku} are equal.
     *
     * @param o The reference object with which to compare.
     * @return {@code true} if this object is the same as the obj
     * argument; {@code false} otherwise.
     */
    @Override
    public boolean equals( final Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        Coupon coupon = ( Coupon ) o;

        return couponType == coupon.couponType && Objects.equals( sku, coupon.sku );
    }

    /**
     * Returns a hash code for this {@code Coupon}
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
        return Objects.hash( couponType, sku );
    }

    public int relatedProductIndex() {
        return relatedProductIndex;
    }

    @Nullable
    public final StringType sku() {
        return sku;
    }

    /**
     * Returns string representation of the instance.
     *
     * @return the string representation of the instance.
     */
    @NonNull
    public String toString() {
        return new StringBuilder()
                .append( "Coupon{" )
                .append( "couponType=" ).append( couponType )
                .append( ", amount=" ).append( amount )
                .append( ", sku=" ).append( sku )
                .append( ", description=" ).append( description )
                .append( ", relatedProductIndex=" ).append( relatedProductIndex )
                .append( '}' )
                .toString();
    }

    @Nullable
    public final CouponType type() {
        return couponType;
    }

    @Nullable
    public final String typeToString() {
        return couponType != null ? couponType.toString() : null;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel( @NonNull final Parcel dest, final int flags ) {
        dest.writeParcelable( couponType, flags );
        dest.writeParcelable( amount, flags );
        dest.writeParcelable( sku, flags );
        dest.writeParcelable( description, flags );
        dest.writeInt( relatedProductIndex );
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel( final Parcel in ) {
            return new Coupon( in );
        }

        @Override
        public Coupon[] newArray( final int size ) {
            return new Coupon[ size ];
        }
    };
}
