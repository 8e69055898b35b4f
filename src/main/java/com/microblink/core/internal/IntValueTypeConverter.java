/*
 * Gson deserializer that turns a JSON object with optional "confidence" and "value" members into
 * an IntType, using default values for members that are missing or JSON null.
 */
package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.microblink.core.IntType;

import java.lang.reflect.Type;

/**
 * Field integer value converter from JSON to {@link IntType}
 */
public final class IntValueTypeConverter implements JsonDeserializer<IntType> {

    @NonNull
    @Override
    public IntType deserialize(@NonNull final JsonElement json,
                               @NonNull final Type typeOfT,
                               @NonNull final JsonDeserializationContext context)
            throws JsonParseException {
        // getAsJsonObject throws when the element is not a JSON object, such as a bare number or
        // an array.
        final JsonObject object = json.getAsJsonObject();

        // -1 stands for a missing or null confidence; confidence stays a float even though the
        // value is an int.
        float confidence = -1;
        if (object.has("confidence") && !object.get("confidence").isJsonNull()) {
            confidence = object.get("confidence").getAsFloat();
        }

        // A missing or null value leaves 0, so from the result alone an absent value looks the
        // same as a real zero.
        int value = 0;
        if (object.has("value") && !object.get("value").isJsonNull()) {
            value = object.get("value").getAsInt();
        }

        return new IntType(value, confidence);
    }
}
