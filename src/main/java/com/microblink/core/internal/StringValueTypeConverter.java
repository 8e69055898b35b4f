/*
 * Reads a JSON object with optional confidence and value fields into a StringType, and defaults
 * each field that is missing or JSON null.
 */
package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.microblink.core.StringType;

import java.lang.reflect.Type;

public final class StringValueTypeConverter implements JsonDeserializer<StringType> {

    public StringValueTypeConverter() { }

    @NonNull
    @Override
    public StringType deserialize(@NonNull JsonElement json, @NonNull Type typeOfT, @NonNull JsonDeserializationContext context) throws JsonParseException {
        // Input that is not a JSON object makes Gson throw here, so only object-shaped values are
        // accepted.
        JsonObject object = json.getAsJsonObject();
        // -1 stands for an absent confidence and null for an absent value, e.g. {"value":"x"}
        // yields value x with confidence -1.
        float confidence = -1.0f;
        String stringValue = null;
        if ( object.has("confidence") && !object.get("confidence").isJsonNull() ) {
            confidence = object.get("confidence").getAsFloat();
        }
        if ( object.has("value") && !object.get("value").isJsonNull() ) {
            stringValue = object.get("value").getAsString();
        }

        return new StringType(stringValue, confidence);
    }
}
