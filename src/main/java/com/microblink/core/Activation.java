package com.microblink.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

@Keep
public final class Activation {

    private static final String DATE = "activation_date";
    private static final String PVP_SLUG = "slug";

    private static final SimpleDateFormat formatter =
            new SimpleDateFormat( "yyyy-MM-dd", Locale.US );

    private final Date activationDate;
    private final String slug;

    public Activation( @NonNull final String slug, @NonNull final Date activationDate ) {
        this.slug = slug;
        this.activationDate = activationDate;
    }

    @NonNull
    public final Date activationDate() {
        return activationDate;
    }

    public final String activationDateAsString() {
        synchronized ( formatter ) {
            return formatter.format( activationDate );
        }
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * <p>
     * Two {@link Activation} instances are equal if {@link Activation#slug}
     * and {@link Activation#activationDate} are equal.
     *
     * @param o The reference object with which to compare.
     * @return {@code true} if this object is the same as the obj
     * argument; {@code false} otherwise.
     */
    @Override
    public boolean equals( final Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        Activation that = ( Activation ) o;

        return Objects.equals( activationDate, that.activationDate )
                && Objects.equals( slug, that.slug );
    }

    /**
     * Returns a hash code for this {@code Activation}
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
        return Objects.hash( activationDate, slug );
    }

    @NonNull
    public final String slug() {
        return slug;
    }

    /**
     * Returns string representation of the instance.
     *
     * @return the string representation of the instance.
     */
    public String toString() {
        return new StringBuilder()
                .append( "PvpActivation{" )
                .append( "activationDate=" ).append( activationDate )
                .append( ", slug='" ).append( slug ).append( '\'' )
                .append( '}' )
                .toString();
    }
}
