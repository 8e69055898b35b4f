/*
 * Converts BrandedLookbookItemDto to and from JSON with Moshi. fromJson matches each key against a
 * fixed name table, reads the value with one of four delegate adapters built once in the
 * constructor, and records in a bit mask which defaulted fields were seen. If all of them were
 * seen, it calls the primary constructor. Otherwise it calls Kotlin's synthetic defaults
 * constructor, which it finds by reflection and caches, so that missing fields take their declared
 * defaults. toJson writes every property back out in the order of the name table.
 */
package com.melmetro.network.dto

import com.melmetro.models.AdditionalContent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

class BrandedLookbookItemDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BrandedLookbookItemDto>() {
    /**
     * selectName returns a key's position in this list, and returns -1 for a key that is not
     * listed, so this order must match the when branches in fromJson and the bit that each branch
     * clears in mask0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
    "additionalContent", 
    "id", 
    "type", 
    "imageLarge", 
    "imageMedium", 
    "imageSmall", 
    "image", 
    "completedImage", 
    "completedImageSmall", 
    "completedImageLarge", 
    "engagementUrls", 
    "impressionUrls")

    private val nullableAdditionalContentAdapter: JsonAdapter<AdditionalContent?> =
            moshi.adapter(AdditionalContent::class.java, emptySet(), "additionalContent")

    /**
     * Shared by id, imageLarge and imageSmall; a JSON null comes back as null, so fromJson checks
     * each result and throws unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Shared by every nullable string field; a JSON null is stored as null and still clears that
     * field's mask bit.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * Serves both engagementUrls and impressionUrls, with the String element type carried by the
     * parameterized List type built here.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "engagementUrls")

    /**
     * Kotlin's defaults constructor, looked up on the first read that lacks a defaulted field;
     * volatile so that other threads see the cached value, and a race between threads only repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<BrandedLookbookItemDto>? = null

    /**
     * 44 is the exact length of the text built here: 21 characters for "GeneratedJsonAdapter(", 22
     * for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("BrandedLookbookItemDto").append(')')
    }

    /**
     * Required fields throw unexpectedNull when the JSON holds null for them and missingProperty
     * when their key is absent; if a key appears twice, its last value wins.
     */
    override fun fromJson(reader: JsonReader): BrandedLookbookItemDto {
        // All bits start set, and each defaulted field clears the bit at its index in options once
        // it is read, so a bit still set means that field uses its default; the required fields at
        // indexes 1, 3 and 5 never touch the mask.
        var mask0 = -1
        var additionalContent: AdditionalContent? = null
        var id: String? = null
        var type: String? = null
        var imageLarge: String? = null
        var imageMedium: String? = null
        var imageSmall: String? = null
        var image: String? = null
        var completedImage: String? = null
        var completedImageSmall: String? = null
        var completedImageLarge: String? = null
        var engagementUrls: List<String>? = null
        var impressionUrls: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    additionalContent = nullableAdditionalContentAdapter.fromJson(reader)
                    // Reading an explicit null still clears bit 0, which here gives the same
                    // result as the null default.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                    }
                }
                2 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    imageLarge = stringAdapter.fromJson(reader)
                    if (imageLarge == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("imageLarge", "imageLarge", reader)
                    }
                }
                4 -> {
                    imageMedium = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    imageSmall = stringAdapter.fromJson(reader)
                    if (imageSmall == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("imageSmall", "imageSmall", reader)
                    }
                }
                6 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    completedImage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    completedImageSmall = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    completedImageLarge = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    engagementUrls = listOfStringAdapter.fromJson(reader)
                    // A JSON null for a list is rejected here rather than falling back to
                    // emptyList.
                    if (engagementUrls == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("engagementUrls", "engagementUrls", reader)
                    }
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    impressionUrls = listOfStringAdapter.fromJson(reader)
                    if (impressionUrls == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("impressionUrls", "impressionUrls", reader)
                    }
                    mask0 = mask0 and 0x00000800.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Every parameter that has a default value was present in the JSON
        if (mask0 == 0xfffff02a.toInt()) {
            // Turns an absent required key into missingProperty and lets the values be used as
            // non-null below.
            if (id == null) {
                throw  com.squareup.moshi.internal.Util.missingProperty("id", "id", reader)
            }
            if (imageLarge == null) {
                throw  com.squareup.moshi.internal.Util.missingProperty("imageLarge", "imageLarge", reader)
            }
            if (imageSmall == null) {
                throw  com.squareup.moshi.internal.Util.missingProperty("imageSmall", "imageSmall", reader)
            }
            // The List casts hold because reaching here means both list keys were read, and a null
            // for either was already rejected.
            return BrandedLookbookItemDto(
                    additionalContent = additionalContent,
                    id = id,
                    type = type,
                    imageLarge = imageLarge,
                    imageMedium = imageMedium,
                    imageSmall = imageSmall,
                    image = image,
                    completedImage = completedImage,
                    completedImageSmall = completedImageSmall,
                    completedImageLarge = completedImageLarge,
                    engagementUrls = engagementUrls as List<String>,
                    impressionUrls = impressionUrls as List<String>
            )
        }
        // The parameter list is the twelve properties followed by the Int mask and the marker type
        // that Kotlin appends to a defaults constructor.
        val localConstructor: Constructor<BrandedLookbookItemDto> = this.constructorRef ?:
                BrandedLookbookItemDto::class.java.getDeclaredConstructor(AdditionalContent::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
                 com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Required values are checked again because this path runs whenever any default is needed;
        // the trailing null fills the marker argument, and each bit still set in mask0 makes the
        // constructor use that parameter's declared default.
        return localConstructor.newInstance(
                additionalContent,
                id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
                type,
                imageLarge ?: throw com.squareup.moshi.internal.Util.missingProperty("imageLarge", "imageLarge", reader),
                imageMedium,
                imageSmall ?: throw com.squareup.moshi.internal.Util.missingProperty("imageSmall", "imageSmall", reader),
                image,
                completedImage,
                completedImageSmall,
                completedImageLarge,
                engagementUrls,
                impressionUrls,
                mask0,
                null
        )
    }

    /**
     * Writes each property under the same name used in options and passes null values to the
     * writer, whose serializeNulls setting decides whether they appear; a null top-level value
     * must be handled with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: BrandedLookbookItemDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("additionalContent")
        nullableAdditionalContentAdapter.toJson(writer, value_.additionalContent)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("imageLarge")
        stringAdapter.toJson(writer, value_.imageLarge)
        writer.name("imageMedium")
        nullableStringAdapter.toJson(writer, value_.imageMedium)
        writer.name("imageSmall")
        stringAdapter.toJson(writer, value_.imageSmall)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("completedImage")
        nullableStringAdapter.toJson(writer, value_.completedImage)
        writer.name("completedImageSmall")
        nullableStringAdapter.toJson(writer, value_.completedImageSmall)
        writer.name("completedImageLarge")
        nullableStringAdapter.toJson(writer, value_.completedImageLarge)
        writer.name("engagementUrls")
        listOfStringAdapter.toJson(writer, value_.engagementUrls)
        writer.name("impressionUrls")
        listOfStringAdapter.toJson(writer, value_.impressionUrls)
        writer.endObject()
    }
}
