/*
 * Reads and writes FirstUseDto as a JSON object with three keys, using adapters obtained from
 * Moshi once at construction. fromJson collects each known key into a nullable local and skips
 * unknown keys. After endObject it builds the DTO only if all three keys were present. toJson
 * emits the keys in a fixed order, and the options order must match the when branch numbers.
 */
package com.melmetro.network.dto.splashscreen

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * Adapter de Moshi generado para FirstUseDto
 */
class FirstUseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FirstUseDto>() {

    /**
     * selectName returns 0 to 2 for these keys in this order and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "first_use_screens", "first_use_experiment_data", "prefetch_image_urls"
    )

    // Definimos el tipo para la List<String> para usarlo en la fábrica de adaptadores
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "firstUseScreens")

    private val firstUseExperimentDataDtoAdapter: JsonAdapter<FirstUseExperimentDataDto> =
        moshi.adapter(FirstUseExperimentDataDto::class.java, emptySet(), "firstUseExperimentData")

    override fun fromJson(reader: JsonReader): FirstUseDto {
        reader.beginObject()

        // Variables nullable para los campos no opcionales
        var firstUseScreens: List<String>? = null
        var firstUseExperimentData: FirstUseExperimentDataDto? = null
        var prefetchImageUrls: List<String>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null list throws immediately, while an empty array [] is accepted and yields
                // an empty list.
                0 -> firstUseScreens = listOfStringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("firstUseScreens", "first_use_screens", reader)
                1 -> firstUseExperimentData = firstUseExperimentDataDtoAdapter.fromJson(reader)
                    ?: throw unexpectedNull("firstUseExperimentData", "first_use_experiment_data", reader)
                // Reuses the same List<String> adapter as first_use_screens, since both keys hold
                // string arrays.
                2 -> prefetchImageUrls = listOfStringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("prefetchImageUrls", "prefetch_image_urls", reader)
                -1 -> {
                    // An unknown name is not consumed by selectName, so it is skipped before its
                    // value to keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Validación: Si falta un campo, lanzamos el error correspondiente antes de crear el objeto
        return FirstUseDto(
            firstUseScreens = firstUseScreens ?: throw missingProperty("firstUseScreens", "first_use_screens", reader),
            firstUseExperimentData = firstUseExperimentData ?: throw missingProperty("firstUseExperimentData", "first_use_experiment_data", reader),
            prefetchImageUrls = prefetchImageUrls ?: throw missingProperty("prefetchImageUrls", "prefetch_image_urls", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FirstUseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("first_use_screens")
        listOfStringAdapter.toJson(writer, value_.firstUseScreens)
        writer.name("first_use_experiment_data")
        firstUseExperimentDataDtoAdapter.toJson(writer, value_.firstUseExperimentData)
        writer.name("prefetch_image_urls")
        listOfStringAdapter.toJson(writer, value_.prefetchImageUrls)
        writer.endObject()
    }

    override fun toString(): String {
        // 33 is the exact result length: 21 for the prefix, 11 for FirstUseDto and 1 for the
        // parenthesis.
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("FirstUseDto").append(')')
        }
    }
}
