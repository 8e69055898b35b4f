/*
 * Converts between LocationCategoryDto and a JSON object with the keys "category_id" and
 * "category_name", using Moshi. Reading matches each key by index against a fixed option table and
 * keeps the values in two nullable locals. Any other key is skipped, and the DTO is built only
 * after the closing brace, so both keys must be present and non-null. Writing emits both keys in a
 * fixed order.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class LocationCategoryDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LocationCategoryDto>() {
    /**
     * Position matters here: selectName returns the index of the matched name, so the branch
     * numbers in fromJson must follow this same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "category_id",
        "category_name"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(), "categoryId"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "categoryName"
    )

    /**
     * Capacity 41 is the exact length: 21 characters for the prefix, 19 for the type name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("LocationCategoryDto").append(')')
    }

    override fun fromJson(reader: JsonReader): LocationCategoryDto {
        var categoryId_: Long? = null
        var categoryName_: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice in the input, the later value overwrites the earlier one, and
            // the order of keys in the input does not matter.
            when (reader.selectName(options)) {
                0 -> categoryId_ = longAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "categoryId", "category_id",
                    reader
                )
                1 -> categoryName_ = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "categoryName", "category_name", reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The absence checks run after endObject, so a missing key fails only once the whole
        // object has been consumed, while a key that is present but null has already failed inside
        // the loop.
        return LocationCategoryDto(categoryId = categoryId_ ?: throw missingProperty("categoryId",
            "category_id", reader), categoryName = categoryName_ ?: throw missingProperty("categoryName",
            "category_name", reader))
    }

    override fun toJson(writer: JsonWriter, value: LocationCategoryDto?) {
        // Only non-null values are accepted here; a null fails at once instead of being written as
        // JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category_id")
        longAdapter.toJson(writer, value.categoryId)
        writer.name("category_name")
        stringAdapter.toJson(writer, value.categoryName)
        writer.endObject()
    }
}
