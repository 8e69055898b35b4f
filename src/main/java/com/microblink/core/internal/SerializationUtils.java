/*
 * Holds the one shared Gson instance. It reads the FloatType, StringType and IntType wrappers and
 * handles License through registered adapters, and it writes NaN and infinite floats instead of
 * failing on them.
 */
package com.microblink.core.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.microblink.core.FloatType;
import com.microblink.core.IntType;
import com.microblink.core.License;
import com.microblink.core.StringType;

public final class SerializationUtils {

    public static final Gson gson = new GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .registerTypeAdapter(FloatType.class, new FloatValueTypeConverter())
            .registerTypeAdapter(StringType.class, new StringValueTypeConverter())
            .registerTypeAdapter(IntType.class, new IntValueTypeConverter())
            .registerTypeAdapter(License.class, new LicenseSerializer())
            .create();

    public SerializationUtils() {
        /** Don't allow instantiation. */
        throw new java.lang.InstantiationError( "ServiceGenerator constructor can't be called!" );
    }
}
