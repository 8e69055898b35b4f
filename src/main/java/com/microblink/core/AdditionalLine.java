package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

@Keep
public final class AdditionalLine implements Parcelable {

    private StringType type;
    private StringType text;
    private int lineNumber;

    public AdditionalLine(
            @NonNull final StringType type,
            @NonNull final StringType text,
            final int lineNumber ) {

        this.type = type;
        this.text = text;
        this.lineNumber = lineNumber;
    }

    public AdditionalLine( @NonNull final Parcel source ) {
        type = source.readParcelable( StringType.class.getClassLoader() );
        text = source.readParcelable( StringType.class.getClassLoader() );
        lineNumber = source.readInt();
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

    public final int lineNumber() {
        return lineNumber;
    }

    @Nullable
    public final StringType text() {
        return text;
    }

    /**
     * Returns string representation of the instance.
     *
     * @return the string representation of the instance.
     */
    @NonNull
    @Override
    public String toString() {
        return new StringBuilder()
                .append( "AdditionalLine{" )
                .append( "type=" ).append( type )
                .append( ", text=" ).append( text )
                .append( ", lineNumber=" ).append( lineNumber )
                .append( '}' )
                .toString();
    }

    @Nullable
    public final StringType type() {
        return type;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel( @NonNull Parcel dest, int flags ) {
        dest.writeParcelable( type, flags );
        dest.writeParcelable( text, flags );
        dest.writeInt( lineNumber );
    }

    public static final Creator<AdditionalLine> CREATOR = new Creator<AdditionalLine>() {
        @Override
        public AdditionalLine createFromParcel( final Parcel in ) {
            return new AdditionalLine( in );
        }

        @Override
        public AdditionalLine[] newArray( final int size ) {
            return new AdditionalLine[size];
        }
    };
}
