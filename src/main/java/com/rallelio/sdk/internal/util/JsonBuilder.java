package com.rallelio.sdk.internal.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSONObject from alternating keys and values; a null value leaves its key out.
 */
public final class JsonBuilder {

    private static final String TAG = JsonBuilder.class.getSimpleName();

    private JsonBuilder() {
    }

    public static JSONObject toJson(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            try {
                json.putOpt(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
            } catch (JSONException e) {
                ButtonLog.warn(TAG, "Could not add key " + keysAndValues[i], e);
            }
        }
        return json;
    }
}
