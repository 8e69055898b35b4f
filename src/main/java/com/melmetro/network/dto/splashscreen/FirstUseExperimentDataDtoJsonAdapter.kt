/*
 * Converts FirstUseExperimentDataDto to and from JSON with Moshi, using per-field adapters
 * obtained from the Moshi instance when the adapter is built. fromJson walks the object once and
 * records in a bitmask which keys appeared. When all three keys were seen it calls the primary
 * constructor directly. Otherwise it uses Kotlin's synthetic defaults constructor, fetched by
 * reflection and cached, so omitted keys take the data class defaults. toJson always writes all
 * three keys in a fixed order.
 */
package com.melmetro.network.dto.splashscreen

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class FirstUseExperimentDataDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FirstUseExperimentDataDto>() {
    /**
     * The key order here fixes the indices selectName returns: 0 for should_ask_for_name, 1 for
     * the gift card list and 2 for the popular store list, which the when branches in fromJson
     * depend on.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "should_ask_for_name",
            "first_use_gift_card_picker_details",
            "first_use_popular_store_detail_dto",
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType,
            emptySet(),
            "shouldAskForName",
        )

    /**
     * Built from a parameterized List type so Moshi resolves the element adapter for
     * FirstUseGiftCardPickerDetailDto rather than handling a raw list.
     */
    private val listOfFirstUseGiftCardPickerDetailDtoAdapter:
        JsonAdapter<List<FirstUseGiftCardPickerDetailDto>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                FirstUseGiftCardPickerDetailDto::class.java,
            ),
            emptySet(),
            "firstUseGiftCardPickerDetails",
        )

    private val listOfFirstUsePopularStoreDetailDtoAdapter:
        JsonAdapter<List<FirstUsePopularStoreDetailDto>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                FirstUsePopularStoreDetailDto::class.java,
            ),
            emptySet(),
            "firstUsePopularStoreDetailsDto",
        )

    @Volatile
    private var constructorRef:
        Constructor<FirstUseExperimentDataDto>? =
        null

    override fun toString(): String =
        buildString(47) {
            append("GeneratedJsonAdapter(")
            append("FirstUseExperimentDataDto")
            append(')')
        }

    override fun fromJson(reader: JsonReader): FirstUseExperimentDataDto {
        // Starts as false rather than null so the reflective constructor's primitive boolean
        // parameter still gets a value when the key is absent; the mask bit then makes the
        // constructor use the default instead.
        var shouldAskForName: Boolean? = false

        var firstUseGiftCardPickerDetails:
            List<FirstUseGiftCardPickerDetailDto>? =
            null

        var firstUsePopularStoreDetailsDto:
            List<FirstUsePopularStoreDetailDto>? =
            null

        // Every bit starts set, and each field read clears its own bit (bit 0, 1 or 2), so a bit
        // still set at the end means that parameter takes its default.
        var mask = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    shouldAskForName = booleanAdapter.fromJson(reader)
                    // An explicit JSON null is rejected even though the property has a default;
                    // only an absent key falls back to it.
                    if (shouldAskForName == null) {
                        throw unexpectedNull(
                            "shouldAskForName",
                            "should_ask_for_name",
                            reader,
                        )
                    }
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    firstUseGiftCardPickerDetails =
                        listOfFirstUseGiftCardPickerDetailDtoAdapter.fromJson(reader)

                    if (firstUseGiftCardPickerDetails == null) {
                        throw unexpectedNull(
                            "firstUseGiftCardPickerDetails",
                            "first_use_gift_card_picker_details",
                            reader,
                        )
                    }
                    mask = mask and 0xfffffffd.toInt()
                }

                2 -> {
                    firstUsePopularStoreDetailsDto =
                        listOfFirstUsePopularStoreDetailDtoAdapter.fromJson(reader)

                    if (firstUsePopularStoreDetailsDto == null) {
                        throw unexpectedNull(
                            "firstUsePopularStoreDetailsDto",
                            "first_use_popular_store_detail_dto",
                            reader,
                        )
                    }
                    mask = mask and 0xfffffffb.toInt()
                }

                -1 -> {
                    // Unknown keys are consumed and ignored so extra server fields do not break
                    // parsing; a repeated known key simply overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Example: all three keys present clears bits 0 to 2, leaving 0xfffffff8, so the primary
        // constructor runs and the !! cannot fail because each branch already rejected null. With
        // only should_ask_for_name present the mask is 0xfffffffe, bits 1 and 2 stay set, and both
        // lists become emptyList().
        @Suppress("UNCHECKED_CAST")
        return if (mask == 0xfffffff8.toInt()) {
            FirstUseExperimentDataDto(
                shouldAskForName = shouldAskForName!!,
                firstUseGiftCardPickerDetails = firstUseGiftCardPickerDetails!!,
                firstUsePopularStoreDetailsDto = firstUsePopularStoreDetailsDto!!,
            )
        } else {
            // The parameter list mirrors the constructor Kotlin generates for default arguments:
            // the three properties, an int mask and a DefaultConstructorMarker slot.
            val constructorRefLocal =
                constructorRef
                    ?: FirstUseExperimentDataDto::class.java.getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType,
                        List::class.java,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { constructorRef = it }

            // The trailing null fills the marker slot, and the mask tells the constructor which
            // passed values to replace with defaults, so null lists passed here are never kept.
            constructorRefLocal.newInstance(
                shouldAskForName,
                firstUseGiftCardPickerDetails,
                firstUsePopularStoreDetailsDto,
                mask,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: FirstUseExperimentDataDto?,
    ) {
        // A null DTO throws instead of writing a JSON null; callers that need nulls wrap the
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        // Every key is written, including false and empty lists, so the output does not rely on
        // the reader's defaults.
        writer.beginObject()
        writer.name("should_ask_for_name")
        booleanAdapter.toJson(writer, value_.shouldAskForName)

        writer.name("first_use_gift_card_picker_details")
        listOfFirstUseGiftCardPickerDetailDtoAdapter.toJson(
            writer,
            value_.firstUseGiftCardPickerDetails,
        )

        writer.name("first_use_popular_store_detail_dto")
        listOfFirstUsePopularStoreDetailDtoAdapter.toJson(
            writer,
            value_.firstUsePopularStoreDetailsDto,
        )

        writer.endObject()
    }
}
