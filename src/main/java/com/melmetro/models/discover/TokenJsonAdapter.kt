/*
 * Reads and writes Token as a JSON object with snake_case keys, sharing one Moshi String adapter
 * for all three fields. fromJson walks the object's names in any order, keeps each value in a
 * local nullable, skips unknown keys, and builds the Token only after endObject. toJson emits the
 * three keys in fixed order and throws on a null Token.
 */
package com.melmetro.models.discover

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokenJsonAdapter(moshi: Moshi) : JsonAdapter<Token>() {
    /**
     * The order matters: selectName returns 0, 1 or 2 for these names in this order, and the when
     * branches below depend on that mapping.
     */
    private val options: JsonReader.Options  = JsonReader.Options.of(
            "cache_key", "cache_version", "entity_id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "cacheKey")

    override fun fromJson(reader: JsonReader): Token {
        var cacheKey: String? = null
        var cacheVersion: String? = null
        var entityId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so {"cache_key":"a","cache_key":"b"}
            // yields cacheKey "b".
            when (reader.selectName(options)) {
                0 -> cacheKey = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("cacheKey", "cache_key", reader)
                1 -> cacheVersion = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("cacheVersion", "cache_version", reader)
                2 -> entityId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("entityId", "entity_id", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An explicit JSON null has already failed with unexpectedNull; a key that never appeared
        // reaches here as null and fails with missingProperty.
        return Token(
                cacheKey ?: throw Util.missingProperty("cacheKey", "cache_key", reader),
                cacheVersion ?: throw Util.missingProperty("cacheVersion", "cache_version", reader),
                entityId ?: throw Util.missingProperty("entityId", "entity_id", reader))
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Token?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cache_key")
        stringAdapter.toJson(writer, value_.cacheKey)
        writer.name("cache_version")
        stringAdapter.toJson(writer, value_.cacheVersion)
        writer.name("entity_id")
        stringAdapter.toJson(writer, value_.entityId)
        writer.endObject()
    }

    override fun toString(): String = buildString(capacity = 27) {
        append("GeneratedJsonAdapter(")
        append("Token")
        append(')')
    }
}
