/*
 * Converts BrandedLookbookDto to and from JSON objects with Moshi, handing each property to a
 * per-type adapter that is built once in the constructor. fromJson matches keys by their position
 * in options and keeps each value in a local variable. It records in a bit mask which of the three
 * defaulted properties (endTimestamp, kickAmount, linkedQuiz) were read. It then builds the result
 * through either the primary constructor or a reflected defaults constructor cached in
 * constructorRef. toJson writes the thirteen keys back in the same fixed order.
 */
package com.melmetro.network.dto

import com.melmetro.models.NextAdId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BrandedLookbookDtoJsonAdapter(moshi: Moshi) : JsonAdapter<BrandedLookbookDto>() {
    /**
     * The position of each name is the number selectName returns and fromJson's when matches, so
     * reordering this list without renumbering those branches would route values into the wrong
     * properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "coverImage",
        "subtitle",
        "description",
        "engagementUrls",
        "impressionUrls",
        "items",
        "name",
        "nextAdId",
        "startTimestamp",
        "endTimestamp",
        "kickAmount",
        "linkedQuiz"
    )

    /**
     * One non-null string adapter is shared by id, coverImage, description and name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "subtitle")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "engagementUrls"
    )

    private val listOfBrandedLookbookItemDtoAdapter: JsonAdapter<List<BrandedLookbookItemDto>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, BrandedLookbookItemDto::class.java),
        emptySet(),
        "items"
    )

    private val nullableNextAdIdAdapter: JsonAdapter<NextAdId?> = moshi.adapter(NextAdId::class.java, emptySet(), "nextAdId")

    /**
     * The primitive long adapter serves both startTimestamp and endTimestamp.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "startTimestamp")

    /**
     * javaObjectType asks for the boxed Integer type, so this adapter can yield null for
     * kickAmount.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "kickAmount")

    private val nullableLookbookQuizDtoAdapter: JsonAdapter<LookbookQuizDto?> = moshi.adapter(
        LookbookQuizDto::class.java,
        emptySet(),
        "linkedQuiz"
    )

    /**
     * Looked up lazily on the first read that lacks a defaulted key. Volatile makes a stored
     * reference visible to other threads, and concurrent first calls may each look it up and store
     * an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<BrandedLookbookDto>? = null

    override fun toString(): String {
        // 40 is only the initial buffer capacity.
        return buildString(40) {
            append("GeneratedJsonAdapter(")
            append("BrandedLookbookDto")
            append(')')
        }
    }

    /**
     * The nullable locals tell a key that was never seen from one that was read. A required key
     * that is absent therefore fails after the loop through missingProperty, while a required key
     * given as JSON null fails inside the loop through unexpectedNull.
     */
    override fun fromJson(reader: JsonReader): BrandedLookbookDto {
        var id: String? = null
        var coverImage: String? = null
        var subtitle: String? = null
        var description: String? = null
        var engagementUrls: List<String>? = null
        var impressionUrls: List<String>? = null
        var items: List<BrandedLookbookItemDto>? = null
        var name: String? = null
        var nextAdId: NextAdId? = null
        var startTimestamp: Long? = null
        // The 0 is only a placeholder. If the key is absent, bit 10 stays set and the defaults
        // constructor puts the declared default in its place.
        var endTimestamp = 0L
        var kickAmount: Int? = null
        var linkedQuiz: LookbookQuizDto? = null

        // One bit per constructor parameter; cleared when a defaulted property was read
        var mask = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped, name and value together, so the reader stays
                    // positioned at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    coverImage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coverImage", "coverImage", reader)
                }
                2 -> {
                    // subtitle has no mask bit, so an absent key and an explicit null both leave
                    // it null.
                    subtitle = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                }
                4 -> {
                    engagementUrls = listOfStringAdapter.fromJson(reader)
                    if (engagementUrls == null) {
                        throw Util.unexpectedNull("engagementUrls", "engagementUrls", reader)
                    }
                }
                5 -> {
                    impressionUrls = listOfStringAdapter.fromJson(reader)
                    if (impressionUrls == null) {
                        throw Util.unexpectedNull("impressionUrls", "impressionUrls", reader)
                    }
                }
                6 -> {
                    items = listOfBrandedLookbookItemDtoAdapter.fromJson(reader)
                    if (items == null) {
                        throw Util.unexpectedNull("items", "items", reader)
                    }
                }
                7 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                8 -> {
                    nextAdId = nullableNextAdIdAdapter.fromJson(reader)
                }
                9 -> {
                    startTimestamp = longAdapter.fromJson(reader)
                    if (startTimestamp == null) {
                        throw Util.unexpectedNull("startTimestamp", "startTimestamp", reader)
                    }
                }
                10 -> {
                    endTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTimestamp", "endTimestamp", reader)
                    // Clearing bit 10 makes the defaults constructor keep the value that was read.
                    // For example, -1 and the inverse of 1024 gives -1025.
                    mask = mask and (1 shl 10).inv()
                }
                11 -> {
                    kickAmount = nullableIntAdapter.fromJson(reader)
                    // kickAmount may legitimately be null. Clearing bit 11 keeps that null instead
                    // of the default.
                    mask = mask and (1 shl 11).inv()
                }
                12 -> {
                    linkedQuiz = nullableLookbookQuizDtoAdapter.fromJson(reader)
                    mask = mask and (1 shl 12).inv()
                }
            }
        }
        reader.endObject()

        // All defaulted properties were present, so the primary constructor can be used
        if (mask == -7169) {
            // -7169 is -1 with bits 10, 11 and 12 cleared (1024 + 2048 + 4096 = 7168), which
            // happens only when all three defaulted keys were read.
            return BrandedLookbookDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                coverImage = coverImage ?: throw Util.missingProperty("coverImage", "coverImage", reader),
                subtitle = subtitle,
                description = description ?: throw Util.missingProperty("description", "description", reader),
                engagementUrls = engagementUrls ?: throw Util.missingProperty("engagementUrls", "engagementUrls", reader),
                impressionUrls = impressionUrls ?: throw Util.missingProperty("impressionUrls", "impressionUrls", reader),
                items = items ?: throw Util.missingProperty("items", "items", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                nextAdId = nextAdId,
                startTimestamp = startTimestamp ?: throw Util.missingProperty("startTimestamp", "startTimestamp", reader),
                endTimestamp = endTimestamp,
                kickAmount = kickAmount,
                linkedQuiz = linkedQuiz
            )
        } else {
            // The parameter types follow the constructor's declaration order. After them come an
            // Int for the mask and the marker type, which together select the Kotlin constructor
            // that fills in defaults.
            val localConstructor = constructorRef ?: BrandedLookbookDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                List::class.java,
                String::class.java,
                NextAdId::class.java,
                Long::class.java,
                Long::class.javaPrimitiveType,
                Int::class.javaObjectType,
                LookbookQuizDto::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Every bit still set in mask asks Kotlin to substitute that parameter's default. For
            // example, if only kickAmount is absent, the mask is -1 minus 1024 minus 4096 = -5121,
            // so bit 11 stays set and kickAmount takes its default. The trailing null fills the
            // marker slot.
            val instance = localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                coverImage ?: throw Util.missingProperty("coverImage", "coverImage", reader),
                subtitle,
                description ?: throw Util.missingProperty("description", "description", reader),
                engagementUrls ?: throw Util.missingProperty("engagementUrls", "engagementUrls", reader),
                impressionUrls ?: throw Util.missingProperty("impressionUrls", "impressionUrls", reader),
                items ?: throw Util.missingProperty("items", "items", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                nextAdId,
                startTimestamp ?: throw Util.missingProperty("startTimestamp", "startTimestamp", reader),
                endTimestamp,
                kickAmount,
                linkedQuiz,
                mask,
                null
            )
            return instance
        }
    }

    /**
     * Null input is rejected; wrapping the adapter with nullSafe() is what lets a null value be
     * written.
     */
    override fun toJson(writer: JsonWriter, value_: BrandedLookbookDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is always written, the nullable ones through adapters that can emit JSON
        // null. Whether those null entries appear in the output depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("coverImage")
        stringAdapter.toJson(writer, value_.coverImage)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("engagementUrls")
        listOfStringAdapter.toJson(writer, value_.engagementUrls)
        writer.name("impressionUrls")
        listOfStringAdapter.toJson(writer, value_.impressionUrls)
        writer.name("items")
        listOfBrandedLookbookItemDtoAdapter.toJson(writer, value_.items)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("nextAdId")
        nullableNextAdIdAdapter.toJson(writer, value_.nextAdId)
        writer.name("startTimestamp")
        // startTimestamp and endTimestamp are written through the same long adapter that reads
        // them.
        longAdapter.toJson(writer, value_.startTimestamp)
        writer.name("endTimestamp")
        longAdapter.toJson(writer, value_.endTimestamp)
        writer.name("kickAmount")
        nullableIntAdapter.toJson(writer, value_.kickAmount)
        writer.name("linkedQuiz")
        nullableLookbookQuizDtoAdapter.toJson(writer, value_.linkedQuiz)
        // Closing the object completes one value, so the writer is ready for whatever the caller
        // writes next.
        writer.endObject()
    }
}
