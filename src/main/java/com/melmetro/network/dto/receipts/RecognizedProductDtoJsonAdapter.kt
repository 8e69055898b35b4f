/*
 * Reads and writes RecognizedProductDto as a JSON object with Moshi, using one child adapter per
 * property type. fromJson collects values into nullable locals while scanning keys in any order,
 * then calls the constructor. name, barcode and associated_ads may be null or absent, but quantity
 * and price must be present and non-null, or the read fails with a JsonDataException. toJson emits
 * the five keys in a fixed order.
 */
package com.melmetro.network.dto.receipts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class RecognizedProductDtoJsonAdapter(moshi: Moshi) : JsonAdapter<RecognizedProductDto>() {
    /**
     * Each name's position here is the when branch number that handles it in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "barcode",
            "associated_ads", "quantity", "price")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "name")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "barcode")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "associatedAds")

    /**
     * quantity and price use primitive adapters because the DTO declares them non-null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "quantity")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
            emptySet(), "price")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RecognizedProductDto").append(')')
    }

    override fun fromJson(reader: JsonReader): RecognizedProductDto {
        reader.beginObject()
        var name: String? = null
        var barcode: Long? = null
        var associatedAds: List<String>? = null
        // Kept nullable so that a missing quantity can be told apart from a real 0 when the
        // constructor is called.
        var quantity: Int? = null
        var price: Float? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> barcode = nullableLongAdapter.fromJson(reader)
                2 -> associatedAds = nullableListOfStringAdapter.fromJson(reader)
                3 -> {
                    quantity = intAdapter.fromJson(reader)
                    // An explicit JSON null is rejected as soon as it is read, so the error
                    // carries this key's path; a missing key is caught only after the object ends.
                    if (quantity == null) {
                        throw Util.unexpectedNull("quantity", "quantity", reader)
                    }
                }
                4 -> {
                    price = floatAdapter.fromJson(reader)
                    if (price == null) {
                        throw Util.unexpectedNull("price", "price", reader)
                    }
                }
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields from the server
                    // do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"quantity":2} leaves price null, so the elvis throws missingProperty for
        // price, while the absent name, barcode and associated_ads simply stay null.
        return RecognizedProductDto(
                name = name,
                barcode = barcode,
                associatedAds = associatedAds,
                quantity = quantity ?: throw Util.missingProperty("quantity", "quantity", reader),
                price = price ?: throw Util.missingProperty("price", "price", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RecognizedProductDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("barcode")
        nullableLongAdapter.toJson(writer, value_.barcode)
        writer.name("associated_ads")
        nullableListOfStringAdapter.toJson(writer, value_.associatedAds)
        writer.name("quantity")
        intAdapter.toJson(writer, value_.quantity)
        writer.name("price")
        floatAdapter.toJson(writer, value_.price)
        writer.endObject()
    }
}
