package com.ixtaren.internal.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixtaren.api.types.geofence.Boundary;
import com.ixtaren.api.types.geofence.GeofenceBoundaryDeserializer;

/**
 * The SDK's JSON (Gson with the boundary type adapter). Null text reads as null.
 */
public final class Fson {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(Boundary.class, new GeofenceBoundaryDeserializer<Boundary>())
            .create();

    private Fson() {
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        if (json == null) {
            return null;
        }
        return GSON.fromJson(json, typeToken.getType());
    }

    public static <T> String toJson(T value, TypeToken<T> typeToken) {
        return GSON.toJson(value, typeToken.getType());
    }
}
