/*
 * Holds a numeric user id and a token string, built either directly or from a JSON object with
 * "uid" and "access_token" fields. toJSONObject writes back to the same two fields, so create can
 * read its own output again, which is how AccessTokenCache stores and restores tokens.
 */
package com.microblink.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class AccessToken {

    /**
     * Shared by create and toJSONObject; renaming either key makes tokens already stored as JSON
     * unreadable by create.
     */
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String UID_KEY = "uid";

    @NonNull
    private final String token;
    private final int uid;

    /**
     * Creates a new instance with given params
     */
    public AccessToken( final int uid, @NonNull final String token ) {
        this.uid = uid;
        this.token = token;
    }

    /**
     * Creates new instance from given {@link JSONObject}
     */
    public static AccessToken create( @NonNull final JSONObject json ) throws JSONException {
        // getInt and getString throw JSONException when a field is missing or cannot be converted,
        // so a partial object yields no instance.
        return new AccessToken(
                json.getInt( UID_KEY ),
                json.getString( ACCESS_TOKEN_KEY )
        );
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        AccessToken that = ( AccessToken ) o;

        // The uid is never compared, so tokens (uid 1, "abc") and (uid 2, "abc") are equal.
        if( token != null ? !token.equals( that.token ) : that.token != null ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the token to stay consistent with equals, so equal instances share a hash
        // even when their uids differ.
        return token != null ? token.hashCode() : 0;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put( ACCESS_TOKEN_KEY, token() ).put( UID_KEY, uid() );
    }

    /**
     * Returns string representation of the instance.
     *
     * @return the string representation of the instance.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append( "AccessToken{" )
                .append( "uid=" ).append( uid )
                .append( ", token='" ).append( token ).append( '\'' )
                .append( '}' )
                .toString();
    }

    @NonNull
    public String token() {
        return token;
    }

    public int uid() {
        return uid;
    }
}
