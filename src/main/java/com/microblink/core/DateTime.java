/*
 * Mutable holder for a parsed Date and separate date and time StringType values, filled through
 * setters that return the same instance so calls chain, e.g. new
 * DateTime().date(d).time(t).dateTime(when).
 */
package com.microblink.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.Date;

@Keep
public final class DateTime {

    @Nullable
    private Date dateTime;
    @Nullable
    private StringType date;
    @Nullable
    private StringType time;

    /**
     * Overwrites the previous value; passing null clears it.
     */
    @NonNull
    public final DateTime date( @Nullable final StringType date ) {
        this.date = date;
        return this;
    }

    @NonNull
    public final DateTime dateTime( final @Nullable Date date ) {
        dateTime = date;
        return this;
    }

    @Override
    public boolean equals( final Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        DateTime dateTime1 = ( DateTime ) o;

        // Only the parsed Date is compared: two instances whose Dates are both null are equal even
        // when their date and time values differ.
        return dateTime != null ? dateTime.equals( dateTime1.dateTime ) : dateTime1.dateTime == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, giving 0 when the Date is null.
        return dateTime != null ? dateTime.hashCode() : 0;
    }

    @NonNull
    public final DateTime time( final @Nullable StringType time ) {
        this.time = time;
        return this;
    }

    @Override
    public final String toString() {
        // date and time print through their own toString inside quotes; a null field prints as
        // null.
        return new StringBuilder()
                .append( "DateTime{" )
                .append( "dateTime=" ).append( dateTime )
                .append( ", date='" ).append( date ).append( '\'' )
                .append( ", time='" ).append( time ).append( '\'' )
                .append( '}' )
                .toString();
    }

    @Nullable
    public final StringType date() {
        return date;
    }

    @Nullable
    public final Date dateTime() {
        return dateTime;
    }

    @Nullable
    public final StringType time() {
        return time;
    }
}
