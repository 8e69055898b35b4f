/*
 * Reads and writes the JSON form of MCommerceAffiliateDisplayConfigurationDto with Moshi, mapping
 * the single key display_integration_type to displayIntegrationType. Parsing walks the object
 * once, matches each key against a prebuilt option set and hands the value to a delegated Int
 * adapter. Writing emits that one key the same way.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MCommerceAffiliateDisplayConfigurationDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MCommerceAffiliateDisplayConfigurationDto>() {
    /**
     * The only key matched is at index 0; selectName returns -1 for every other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("display_integration_type")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet<Annotation>(),
            "displayIntegrationType",
        )

    override fun toString(): String =
        buildString(63) {
            append("GeneratedJsonAdapter(").append("MCommerceAffiliateDisplayConfigurationDto").append(')')
        }

    override fun fromJson(reader: JsonReader): MCommerceAffiliateDisplayConfigurationDto {
        // Stays null until the key is read, so an absent key can be detected after the loop. If
        // the key appears twice, the last value wins.
        var displayIntegrationType: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields in the
                    // payload are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null here fails at once instead of being treated as absent.
                0 ->
                    displayIntegrationType =
                        intAdapter
                            .fromJson(reader) ?: throw Util
                            .unexpectedNull(
                                "displayIntegrationType",
                                "display_integration_type",
                                reader,
                            )
            }
        }
        reader.endObject()
        // If the key never appeared, this throws a missing-property error rather than using a
        // default.
        return MCommerceAffiliateDisplayConfigurationDto(
            displayIntegrationType = displayIntegrationType
                ?: throw Util
                    .missingProperty(
                        "displayIntegrationType",
                        "display_integration_type",
                        reader,
                    ),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: MCommerceAffiliateDisplayConfigurationDto?,
    ) {
        // A null DTO is rejected here, so nullable values must go through nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("display_integration_type")
        intAdapter.toJson(writer, value_.displayIntegrationType)
        writer.endObject()
    }
}
