/*
 * Converts an AdDto.ProductReceipt to and from one JSON object through Moshi, with thirteen keys
 * listed in options. fromJson collects each key's value into a local, skips unknown keys, and
 * builds the receipt after endObject. At that point six fields are required and seven may be null.
 * toJson emits every key in the same order as options. One shared Int? adapter handles all five
 * numeric limits, and one String adapter handles id, name and description.
 */
package com.melmetro.network.dto.receipts

import com.melmetro.models.receipts.EngagementStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types


class AdDto_ProductReceiptJsonAdapter(moshi: Moshi) : JsonAdapter<AdDto.ProductReceipt>() {

    /**
     * Indexes 0 to 12 here must line up with the when branches in fromJson; for example,
     * ontology_node is 4 and frequency_cap_per_30_days is 12.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
            "description", "awards", "ontology_node", "engagement_status", "images",
            "time_range", "min_quantity", "max_quantity", "min_amount_in_cents",
            "max_amount_in_cents", "frequency_cap_per_30_days")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val listOfAwardDtoAdapter: JsonAdapter<List<AwardDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AwardDto::class.java),
            emptySet(), "awards")

    /**
     * The field is typed nullable because ontology_node may be null or missing without failing the
     * read.
     */
    private val nullableOntologyNodeDtoAdapter: JsonAdapter<OntologyNodeDto?> = moshi.adapter(OntologyNodeDto::class.java, emptySet(), "ontologyNode")
    private val nullableEngagementStatusAdapter:
            JsonAdapter<EngagementStatus?> = moshi.adapter(EngagementStatus::class.java,
            emptySet(), "engagementStatus")

    private val productFamilyImageDtoAdapter: JsonAdapter<ProductFamilyImageDto> =
            moshi.adapter(ProductFamilyImageDto::class.java, emptySet(), "images")

    private val timeRangeDtoAdapter: JsonAdapter<TimeRangeDto> =
            moshi.adapter(TimeRangeDto::class.java, emptySet(), "timeRange")
    /**
     * javaObjectType requests the boxed Integer type, so the adapter can yield null for
     * min_quantity, max_quantity, the two cent amounts and the frequency cap.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "minQuantity")

    override fun toString(): String {
        // Capacity 42 is the exact result length: 21 for "GeneratedJsonAdapter(", 20 for
        // "AdDto.ProductReceipt" and 1 for the closing parenthesis.
        val s = StringBuilder(42)
			.append("GeneratedJsonAdapter(")
			.append("AdDto.ProductReceipt")
			.append(')')
			.toString()
        return s
    }

    override fun fromJson(reader: JsonReader): AdDto.ProductReceipt {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var awards: List<AwardDto>? = null
        var ontologyNode: OntologyNodeDto? = null
        var engagementStatus: EngagementStatus? = null
        var images: ProductFamilyImageDto? = null
        var timeRange: TimeRangeDto? = null
        // The five numeric locals are never checked for presence; absent and null both stay null
        // all the way into the receipt.
        var minQuantity: Int? = null
        var maxQuantity: Int? = null
        var minAmountInCents: Int? = null
        var maxAmountInCents: Int? = null
        var frequencyCapPer30Days: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown key: skip its name and value
                -1 -> {
                    // The name must go first, because selectName does not consume a name it fails
                    // to match.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = stringAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("name", "name", reader)
                2 -> description = stringAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("description", "description", reader)
                // An explicit null for awards, images or time_range throws immediately; an empty
                // awards array is accepted as an empty list.
                3 -> awards = listOfAwardDtoAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("awards", "awards", reader)
                4 -> ontologyNode = nullableOntologyNodeDtoAdapter.fromJson(reader)
                5 -> engagementStatus = nullableEngagementStatusAdapter.fromJson(reader)
                6 -> images = productFamilyImageDtoAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("images", "images", reader)
                7 -> timeRange = timeRangeDtoAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("timeRange", "time_range", reader)
                // Amounts are read as Int, so a value such as 3000000000 cents, above 2147483647,
                // cannot be read into these fields.
                8 -> minQuantity = nullableIntAdapter.fromJson(reader)
                9 -> maxQuantity = nullableIntAdapter.fromJson(reader)
                10 -> minAmountInCents = nullableIntAdapter.fromJson(reader)
                11 -> maxAmountInCents = nullableIntAdapter.fromJson(reader)
                12 -> frequencyCapPer30Days = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Only id, name, description, awards, images and timeRange are checked, in that order, so
        // an object lacking both name and images reports name.
        return AdDto.ProductReceipt(
                id = id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
                name = name ?: throw com.squareup.moshi.internal.Util.missingProperty("name", "name", reader),
                description = description ?: throw com.squareup.moshi.internal.Util.missingProperty("description", "description", reader),
                awards = awards ?: throw com.squareup.moshi.internal.Util.missingProperty("awards", "awards", reader),
                ontologyNode = ontologyNode,
                engagementStatus = engagementStatus,
                images = images ?: throw com.squareup.moshi.internal.Util.missingProperty("images", "images", reader),
                timeRange = timeRange ?: throw com.squareup.moshi.internal.Util.missingProperty("timeRange", "time_range", reader),
                minQuantity = minQuantity,
                maxQuantity = maxQuantity,
                minAmountInCents = minAmountInCents,
                maxAmountInCents = maxAmountInCents,
                frequencyCapPer30Days = frequencyCapPer30Days,
        )
    }

    override fun toJson(writer: JsonWriter, value_: AdDto.ProductReceipt?) {
        // A null receipt is refused; callers that need null output must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including the seven nullable ones, and the null values go straight
        // to the nullable adapters.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("awards")
        listOfAwardDtoAdapter.toJson(writer, value_.awards)
        writer.name("ontology_node")
        nullableOntologyNodeDtoAdapter.toJson(writer, value_.ontologyNode)
        writer.name("engagement_status")
        nullableEngagementStatusAdapter.toJson(writer, value_.engagementStatus)
        writer.name("images")
        productFamilyImageDtoAdapter.toJson(writer, value_.images)
        writer.name("time_range")
        timeRangeDtoAdapter.toJson(writer, value_.timeRange)
        writer.name("min_quantity")
        nullableIntAdapter.toJson(writer, value_.minQuantity)
        writer.name("max_quantity")
        nullableIntAdapter.toJson(writer, value_.maxQuantity)
        writer.name("min_amount_in_cents")
        nullableIntAdapter.toJson(writer, value_.minAmountInCents)
        writer.name("max_amount_in_cents")
        nullableIntAdapter.toJson(writer, value_.maxAmountInCents)
        writer.name("frequency_cap_per_30_days")
        nullableIntAdapter.toJson(writer, value_.frequencyCapPer30Days)
        writer.endObject()
    }
}
