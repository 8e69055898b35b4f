/*
 * Reads and writes LocationInformationDto through Moshi. fromJson walks the object once, matches
 * each key by index against a four-name option table, stores the values in nullable locals and
 * skips unknown keys, then builds the DTO after the closing brace. chain_id and category_ids must
 * be present and non-null, while the two string fields stay null when they are absent or null.
 * toJson writes the keys in table order.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class LocationInformationDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LocationInformationDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("chain_id", "online_store_merchant_id",
        "featured_order", "category_ids")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(), "chainId"
    )

    /**
     * One adapter serves both optional string fields, and Moshi's standard String adapter hands
     * back a JSON null as null rather than raising an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "onlineStoreMerchantId"
    )

    /**
     * java.lang.Long is used because Kotlin's Long::class.java yields the primitive long class,
     * and list elements must be the boxed type.
     */
    private val listOfLongAdapter: JsonAdapter<List<Long>> = moshi.adapter(Types.newParameterizedType(List::class.java, java.lang.Long::class.java), emptySet(),
        "categoryIds")

    /**
     * 44 = 21 prefix characters + 22 for the type name + 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(")
            .append("LocationInformationDto")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): LocationInformationDto {
        var chainId_: Long? = null
        var onlineStoreMerchantId_: String? = null
        var featuredOrder_: String? = null
        var categoryIds_: List<Long>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> chainId_ = longAdapter.fromJson(reader) ?: throw unexpectedNull("chainId",
                    "chain_id", reader)
                // There is no null check: an absent key and an explicit null both leave the
                // property null.
                1 -> onlineStoreMerchantId_ = nullableStringAdapter.fromJson(reader)
                2 -> featuredOrder_ = nullableStringAdapter.fromJson(reader)
                3 -> categoryIds_ = listOfLongAdapter.fromJson(reader) ?: throw unexpectedNull("categoryIds",
                    "category_ids", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"chain_id":5,"category_ids":[1,2]} yields chainId 5, categoryIds [1, 2] and
        // both strings null, but leaving out category_ids throws missingProperty instead.
        return LocationInformationDto(
            chainId = chainId_ ?: throw missingProperty(
                "chainId", "chain_id", reader
            ),
            onlineStoreMerchantId = onlineStoreMerchantId_,
            featuredOrder = featuredOrder_,
            categoryIds = categoryIds_ ?: throw missingProperty("categoryIds", "category_ids", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LocationInformationDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("chain_id")
        longAdapter.toJson(writer, value.chainId)
        writer.name("online_store_merchant_id")
        // A null value goes through the writer's null handling, so whether the key appears at all
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.onlineStoreMerchantId)
        writer.name("featured_order")
        nullableStringAdapter.toJson(writer, value.featuredOrder)
        writer.name("category_ids")
        listOfLongAdapter.toJson(writer, value.categoryIds)
        writer.endObject()
    }
}
