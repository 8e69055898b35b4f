/*
 * Reads and writes an AdDto.Bundle as one JSON object through Moshi, mapping the snake_case keys
 * in options to Kotlin properties. fromJson reads each key's value into a local variable and
 * builds the Bundle only after endObject, so required-field checks run once the whole object has
 * been consumed. toJson writes the same seven keys in a fixed order. Both directions use the
 * delegate adapters made once in the constructor, and stringAdapter serves id, name and
 * description alike.
 */
package com.melmetro.network.dto.receipts

import com.melmetro.models.receipts.EngagementStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types


class AdDto_BundleJsonAdapter(moshi: Moshi) : JsonAdapter<AdDto.Bundle>() {

    /**
     * Each key's position is the index selectName returns, so branch 0 in fromJson is id and
     * branch 6 is time_range; reordering or inserting a key means renumbering the when branches to
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
            "description", "awards", "engagement_status", "images", "time_range")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val listOfAwardDtoAdapter: JsonAdapter<List<AwardDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AwardDto::class.java),
            emptySet(), "awards")

    private val nullableEngagementStatusAdapter:
            JsonAdapter<EngagementStatus?> = moshi.adapter(EngagementStatus::class.java,
            emptySet(), "engagementStatus")

    private val productFamilyImageDtoAdapter: JsonAdapter<ProductFamilyImageDto> =
            moshi.adapter(ProductFamilyImageDto::class.java, emptySet(), "images")

    private val timeRangeDtoAdapter: JsonAdapter<TimeRangeDto> =
            moshi.adapter(TimeRangeDto::class.java, emptySet(), "timeRange")

    override fun toString(): String {
        // Capacity 34 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 12
        // for "AdDto.Bundle" and 1 for the closing parenthesis.
        val s = StringBuilder(34)
			.append("GeneratedJsonAdapter(")
			.append("AdDto.Bundle")
			.append(')')
			.toString()
        return s
    }

    override fun fromJson(reader: JsonReader): AdDto.Bundle {
        reader.beginObject()
        // Each local stays null until its key is seen; a repeated key simply overwrites the
        // earlier value, so the last occurrence wins.
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var awards: List<AwardDto>? = null
        var engagementStatus: EngagementStatus? = null
        var images: ProductFamilyImageDto? = null
        var timeRange: TimeRangeDto? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown key: skip its name and value
                -1 -> {
                    // selectName leaves an unmatched name unconsumed, so it must be skipped before
                    // the value can be.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required key fails here at once, with the error
                // naming both the Kotlin property and the JSON key, e.g. timeRange and time_range.
                0 -> id = stringAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("name", "name", reader)
                2 -> description = stringAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("description", "description", reader)
                3 -> awards = listOfAwardDtoAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("awards", "awards", reader)
                // engagement_status may be null or absent; either way engagementStatus ends up
                // null and nothing throws.
                4 -> engagementStatus = nullableEngagementStatusAdapter.fromJson(reader)
                5 -> images = productFamilyImageDtoAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("images", "images", reader)
                6 -> timeRange = timeRangeDtoAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("timeRange", "time_range", reader)
            }
        }
        reader.endObject()
        // Arguments are evaluated in written order, so an empty object {} fails on id first,
        // reported as a missing property rather than an unexpected null.
        return AdDto.Bundle(
                id = id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
                name = name ?: throw com.squareup.moshi.internal.Util.missingProperty("name", "name", reader),
                description = description ?: throw com.squareup.moshi.internal.Util.missingProperty("description", "description", reader),
                awards = awards ?: throw com.squareup.moshi.internal.Util.missingProperty("awards", "awards", reader),
                engagementStatus = engagementStatus,
                images = images ?: throw com.squareup.moshi.internal.Util.missingProperty("images", "images", reader),
                timeRange = timeRange ?: throw com.squareup.moshi.internal.Util.missingProperty("timeRange", "time_range", reader)
				)
    }

    override fun toJson(writer: JsonWriter, value_: AdDto.Bundle?) {
        // A null Bundle is refused here; callers that need to write null must wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("awards")
        listOfAwardDtoAdapter.toJson(writer, value_.awards)
        writer.name("engagement_status")
        nullableEngagementStatusAdapter.toJson(writer, value_.engagementStatus)
        writer.name("images")
        productFamilyImageDtoAdapter.toJson(writer, value_.images)
        writer.name("time_range")
        timeRangeDtoAdapter.toJson(writer, value_.timeRange)
        writer.endObject()
    }
}
