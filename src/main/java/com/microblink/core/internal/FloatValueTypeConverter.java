package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.microblink.core.FloatType;

import java.lang.reflect.Type;

/**
 * Field float value converter from JSON to {@link FloatType}
 */
public final class FloatValueTypeConverter implements JsonDeserializer<FloatType> {

    @NonNull
    @Override
    public FloatType deserialize(@NonNull final JsonElement json,
                                 @NonNull final Type typeOfT,
                                 @NonNull final JsonDeserializationContext context) throws JsonParseException {
        // Throws if the element is not a JSON object, for example a bare number.
        final JsonObject object = json.getAsJsonObject();

        // A missing or JSON null confidence becomes -1 and a missing or JSON null value becomes 0;
        // a non-number field throws from getAsFloat.
        float confidence = -1;
        if (object.has("confidence") && !object.get("confidence").isJsonNull()) {
            confidence = object.get("confidence").getAsFloat();
        }

        float value = 0;
        if (object.has("value") && !object.get("value").isJsonNull()) {
            value = object.get("value").getAsFloat();
        }

        return new FloatType(value, confidence);
    }
}
