/*
 * Reads and writes LocationInformationResponseDto, the object that holds two arrays. Each array
 * goes to a list adapter obtained from Moshi, which passes each element to the adapter for its
 * element type, so decoding nests down through the per-entry and per-category adapters. Both keys
 * are required and non-null, and unknown keys are skipped. The DTO is built only after the closing
 * brace, and toJson writes the information list before the categories.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class LocationInformationResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LocationInformationResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "location_information_list",
        "location_categories"
    )

    /**
     * Types.newParameterizedType builds the List<LocationInformationDto> type at runtime, because
     * Kotlin generics are erased and Moshi needs the element type to choose the element adapter.
     */
    private val listOfLocationInformationDtoAdapter: JsonAdapter<List<LocationInformationDto>> = moshi.adapter(Types.newParameterizedType(List::class.java,
        LocationInformationDto::class.java), emptySet(),
        "locationInformationList")

    private val listOfLocationCategoryDtoAdapter: JsonAdapter<List<LocationCategoryDto>> = moshi.adapter(Types.newParameterizedType(List::class.java,
        LocationCategoryDto::class.java), emptySet(),
        "locationCategories")

    /**
     * 52 = 21 prefix characters + 30 for the type name + 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(")
            .append("LocationInformationResponseDto")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): LocationInformationResponseDto {
        var locationInformationList_: List<LocationInformationDto>? = null
        var locationCategories_: List<LocationCategoryDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for the list raises unexpectedNull here, while an empty array is
                // accepted and yields an empty list.
                0 -> locationInformationList_ = listOfLocationInformationDtoAdapter.fromJson(reader)
                    ?: throw unexpectedNull("locationInformationList",
            "location_information_list", reader)
                1 -> locationCategories_ = listOfLocationCategoryDtoAdapter.fromJson(reader)
                    ?: throw unexpectedNull("locationCategories",
                        "location_categories", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"location_information_list":[],"location_categories":[]} gives two empty
        // lists, and leaving out either key throws missingProperty after the object has been
        // consumed.
        return LocationInformationResponseDto(
            locationInformationList = locationInformationList_ ?: throw missingProperty(
                "locationInformationList",
            "location_information_list", reader
            ),
            locationCategories = locationCategories_ ?: throw missingProperty(
                "locationCategories",
            "location_categories", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: LocationInformationResponseDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("location_information_list")
        // Each element is written by its element adapter, so nested objects follow that adapter's
        // key order.
        listOfLocationInformationDtoAdapter.toJson(writer, value.locationInformationList)
        writer.name("location_categories")
        listOfLocationCategoryDtoAdapter.toJson(writer, value.locationCategories)
        writer.endObject()
    }
}
