/*
 * Holds one shared Gson, built by initGson, and helpers around it: typed reads from a JsonObject,
 * recursive merging of JSON trees, flattening an object into query parameters, and patching an
 * object from JSON. initGson must run first, because toQueryParameters, toJson, mergeInto and
 * mergeFromJson all read the static gson field, which is null until then. Merging walks the keys
 * of the source object, joins arrays, recurses into nested objects and hands every other key
 * collision to resolveConflict with a ConflictStrategy. mergeInto builds on this by serializing an
 * object to a tree, merging a patch in with PREFER_SECOND_OBJ and deserializing the result as the
 * same class.
 */
package com.melmetro.app.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapterFactory;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.network.QueryParameter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class GsonUtils {

    /**
     * Shared instance, replaced on every initGson call and null before the first one.
     */
    public static Gson gson;

    /**
     * Mutates into in place and only reads from. Example: into {"a":[1],"b":{"x":1}} merged with
     * from {"a":[2],"b":{"y":2},"c":3} gives {"a":[1,2],"b":{"x":1,"y":2},"c":3} without calling
     * resolveConflict.
     */
    public static void mergeJsonObjects(JsonObject into, JsonObject from, ConflictStrategy conflictStrategy)
            throws JsonObjectExtensionConflictException {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            final String key = entry.getKey();
            final JsonElement jsonElement = entry.getValue();

            if (into.has(key)) {
                final JsonElement intoElement = into.get(key);
                if (intoElement.isJsonArray() && jsonElement.isJsonArray()) {
                    // Arrays are concatenated, not replaced, and duplicates are kept: [1] joined
                    // with [1] gives [1,1].
                    intoElement.getAsJsonArray().addAll(jsonElement.getAsJsonArray());
                } else if (intoElement.isJsonObject() && jsonElement.isJsonObject()) {
                    mergeJsonObjects(intoElement.getAsJsonObject(), jsonElement.getAsJsonObject(), conflictStrategy);
                } else {
                    // Reached for primitives, JsonNull, and mismatched kinds such as an array
                    // meeting an object; the strategy decides the outcome.
                    resolveConflict(key, into, intoElement, jsonElement, conflictStrategy);
                }
            } else {
                into.add(key, jsonElement);
            }
        }
    }

    /**
     * Will return null if the specified key is not set or is not a number
     */
    public static Double getNullableDouble(JsonObject json, String key) {
        final JsonElement element = json.get(key);
        // Only number primitives pass, so a numeric string such as "3.5" or a JSON null also gives
        // null.
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return element.getAsDouble();
        } else {
            return null;
        }
    }

    /**
     * Will return the default value of 0 if the specified key is not set
     */
    public static int getInt(JsonObject json, String key) {
        final JsonElement element = json.get(key);
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            // A value of the wrong JSON type, such as the string "5", is treated as absent and
            // yields the default 0.
            return element.getAsInt();
        } else {
            return 0;
        }
    }

    /**
     * Will return null if the specified key is not set
     */
    public static Integer getNullableInt(JsonObject json, String key) {
        final JsonElement element = json.get(key);
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return element.getAsInt();
        } else {
            return null;
        }
    }

    /**
     * Will return null if the specified key is not set
     */
    public static String getString(JsonObject json, String key) {
        final JsonElement element = json.get(key);
        // Only string primitives are returned; a number 5 or a boolean true gives null rather than
        // its text.
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return element.getAsString();
        } else {
            return null;
        }
    }

    /**
     * Will return the default value of 0.0 if the specified key is not set
     */
    public static double getDouble(JsonObject json, String key) {
        final JsonElement element = json.get(key);
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            // A missing key and a stored 0 both return 0.0; use getNullableDouble when the two
            // must be told apart.
            return element.getAsDouble();
        } else {
            return 0.0;
        }
    }

    /**
     * Keys come from the gson naming policy and booleans become "1" or "0", so a field
     * isActive=true and count=3 yields is_active=1 and count=3. A null object, or one that
     * serializes to a non-object, returns an empty list; nested objects and arrays are sent as
     * their JSON text.
     */
    public static ArrayList<QueryParameter> toQueryParameters(IAPIObject object) {
        final ArrayList<QueryParameter> queryParams = new ArrayList<QueryParameter>();

        if (object == null) {
            return queryParams;
        }

        final JsonElement json = gson.toJsonTree(object);

        if (!(json instanceof JsonObject)) {
            // we need JsonObject not primitive type or JsonArray
            return queryParams;
        }

        final JsonObject jsonObj = (JsonObject) json;

        for (final Map.Entry<String, JsonElement> cursor : jsonObj.entrySet()) {
            final String name = cursor.getKey();
            final Object value = cursor.getValue();
            String svalue = null;

            if (value instanceof JsonPrimitive) {
                final JsonPrimitive primitive = (JsonPrimitive) value;

                if (primitive.isBoolean()) {
                    svalue = primitive.getAsBoolean() ? "1" : "0";
                } else if (primitive.isNumber()) {
                    svalue = primitive.getAsNumber().toString();
                } else {
                    svalue = primitive.getAsString();
                }
            } else {
                // presumably the value is a JsonObject or JsonArray
                svalue = value.toString();
            }

            if (svalue != null) {
                queryParams.add(new QueryParameter(name, svalue));
            }
        }

        return queryParams;
    }

    public static void resolveConflict(String conflictingElementKey, JsonObject parent, JsonElement existingValue,
            JsonElement newValue, ConflictStrategy resolutionStrategy) throws JsonObjectExtensionConflictException {
        // A null strategy fails with NullPointerException at this switch.
        switch (resolutionStrategy) {
            case PREFER_NON_NULL:
                // Replaces only when the stored value is JsonNull and the new one is not; two
                // differing non-null values keep the first, so {"a":1} merged with {"a":2} stays
                // 1.
                if (existingValue.isJsonNull() && !newValue.isJsonNull()) {
                    parent.add(conflictingElementKey, newValue);
                }
                break;
            case THROW_EXCEPTION:
                // Under mergeJsonObjects this fires only for collisions of primitives, nulls or
                // mismatched kinds, because matching arrays and objects are merged before a
                // strategy is consulted.
                throw new JsonObjectExtensionConflictException("Key " + conflictingElementKey
                        + " exists in both objects and the conflict resolution strategy is " + resolutionStrategy);
            case PREFER_FIRST_OBJ:
                // do nothing, the existing value in the first object is what we
                // want
                break;
            case PREFER_SECOND_OBJ:
                // essentially a replace operation
                parent.add(conflictingElementKey, newValue);
                break;
            default:
                throw new UnsupportedOperationException(
                        "The conflict strategy " + resolutionStrategy + " is unknown and cannot be processed");
        }
    }

    /**
     * Builds a fresh Gson with underscore naming and BooleanSerializer on both Boolean and
     * boolean, then registers each map value: a TypeAdapterFactory goes in as a factory and its
     * key is ignored, any other value is registered for its key class. A null or empty map adds no
     * custom adapters, and HashMap iteration order decides the registration order.
     */
    public static void initGson(HashMap<Class, Object> typeAdapterMap) {
        BooleanSerializer customBooleanSerializer = new BooleanSerializer();

        GsonBuilder gsonBuilder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Boolean.class, customBooleanSerializer).registerTypeAdapter(boolean.class,
                        customBooleanSerializer);

        if (typeAdapterMap != null && !typeAdapterMap.isEmpty()) {

            for (Map.Entry<Class, Object> entry : typeAdapterMap.entrySet()) {

                Object typeAdapter = entry.getValue();

                if (typeAdapter instanceof TypeAdapterFactory) {
                    gsonBuilder.registerTypeAdapterFactory((TypeAdapterFactory) typeAdapter);
                } else {
                    gsonBuilder.registerTypeAdapter(entry.getKey(), entry.getValue());
                }
            }
        }

        gson = gsonBuilder.create();
    }

    // Null-safe conversion of a list to a json string.
    public static String toJson(List urlObjects) {

        // Returns null for a null list instead of the text "null"; otherwise serializes through
        // GsonInstrumentation with the shared gson.
        return (urlObjects == null) ? null : GsonInstrumentation.toJson(gson, urlObjects);
    }

    // Serializes an object and merges a JsonObject into it. If the patch object
    // has keys or values that are in conflict with the object then the patch
    // object's values will prevail.
    public static <T> T mergeInto(T object, JsonObject patch)
            throws com.melmetro.app.util.GsonUtils.JsonObjectExtensionConflictException {
        // The cast needs an object that serializes to a JSON object; a String or a null object
        // yields a primitive or JsonNull, and the cast throws ClassCastException.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(object);
        // Arrays still concatenate under PREFER_SECOND_OBJ, so an object with tags ["x"] patched
        // with {"tags":["y"],"name":"b"} ends with tags ["x","y"] and name "b".
        mergeJsonObjects(jsonObject, patch, com.melmetro.app.util.GsonUtils.ConflictStrategy.PREFER_SECOND_OBJ);

        return (T) gson.fromJson(jsonObject, object.getClass());
    }

    public static <T> T mergeFromJson(T object, String patchStr) throws JsonSyntaxException,
            com.melmetro.app.util.GsonUtils.JsonObjectExtensionConflictException {
        JsonElement patchElement = GsonInstrumentation.fromJson(gson, patchStr, JsonElement.class);
        // The patch text must be a JSON object; an array or primitive makes getAsJsonObject throw
        // IllegalStateException.
        JsonObject patchObj = patchElement.getAsJsonObject();
        return mergeInto(object, patchObj);
    }

    public static class JsonObjectExtensionConflictException extends Exception {
        public JsonObjectExtensionConflictException(String message) {
            super(message);
        }
    }

    public enum ConflictStrategy {
        THROW_EXCEPTION, PREFER_FIRST_OBJ, PREFER_SECOND_OBJ, PREFER_NON_NULL
    }

    /**
     * Only deserializes: true and false map directly, a number is true when its int value is
     * nonzero, a string is true only when it is exactly "1", and any other element is false.
     */
    public static class BooleanSerializer implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (jsonElement.isJsonPrimitive()) {
                JsonPrimitive primitive = (JsonPrimitive) jsonElement;
                if (primitive.isBoolean()) {
                    return jsonElement.getAsBoolean();
                } else if (primitive.isNumber()) {
                    // getAsInt truncates, so 0.5 becomes 0 and reads as false, while 2 reads as
                    // true.
                    return jsonElement.getAsInt() == 0 ? false : true;
                } else if (primitive.isString()) {
                    // Exact match only: "true", "TRUE" and " 1" all give false.
                    return jsonElement.getAsString().equals("1");
                } else {
                    return Boolean.FALSE;
                }
            } else {
                return Boolean.FALSE;
            }
        }

    }
}
