/*
 * Converts ReceiptScanSubmissionDto to and from a JSON object with Moshi, using child adapters
 * built once from the supplied Moshi instance. fromJson reads the five snake_case keys in any
 * order and records which ones appeared in a bitmask. It then calls the plain constructor, or, if
 * any key was absent, a reflected Kotlin defaults constructor cached in constructorRef. toJson
 * writes all five keys in a fixed order.
 */
package com.melmetro.network.dto.receipts

import com.melmetro.models.receipts.ReceiptScanStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet
import java.lang.reflect.Constructor

class ReceiptScanSubmissionDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ReceiptScanSubmissionDto>() {
    /**
     * The position of each name in this list is the index selectName returns, so the when branches
     * 0 to 4 in fromJson must keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("image_data_list",
            "image_height", "image_width", "receipt_status", "user_specified_ad_ids")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "imageDataList")

    /**
     * The boxed Int type lets a JSON null become null; this one adapter serves both image_height
     * and image_width.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "imageHeight")

    private val nullableReceiptScanStatusAdapter: JsonAdapter<ReceiptScanStatus?> =
            moshi.adapter(ReceiptScanStatus::class.java, emptySet(), "receiptStatus")

    /**
     * Set on the first read that needs defaults. Concurrent first reads may each look it up, and
     * the volatile write makes the stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<ReceiptScanSubmissionDto>? = null

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ReceiptScanSubmissionDto").append(')')
    }

    override fun fromJson(reader: JsonReader): ReceiptScanSubmissionDto {
        reader.beginObject()
        var imageDataList: List<String>? = null
        var imageHeight: Int? = null
        var imageWidth: Int? = null
        var receiptStatus: ReceiptScanStatus? = null
        var userSpecifiedAdIds: List<String>? = null
        // Each property read from JSON clears its bit; all five cleared means no defaults are needed.
        var mask0 = -1
        // A repeated key overwrites the earlier value. An explicit JSON null still clears that
        // property's bit, so null is passed instead of the default.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    imageDataList = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    imageHeight = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    imageWidth = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    receiptStatus = nullableReceiptScanStatusAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    userSpecifiedAdIds = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                -1 -> {
                    // Names not in options give -1 and are dropped with their whole value, however
                    // nested.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFE0 is -1 with the low five bits cleared. Example: JSON holding only image_height
        // leaves mask0 at 0xFFFFFFFD, with bits 0, 2, 3 and 4 still set, so the defaults path
        // below runs.
        if (mask0 == 0xFFFFFFE0.toInt()) {
            return ReceiptScanSubmissionDto(
                    imageDataList = imageDataList,
                    imageHeight = imageHeight,
                    imageWidth = imageWidth,
                    receiptStatus = receiptStatus,
                    userSpecifiedAdIds = userSpecifiedAdIds)
        }
        var localConstructorRef = this.constructorRef
        if (localConstructorRef == null) {
            // The five property types are followed by an Int mask and the marker type; each set
            // bit makes that parameter take its declared default instead of the passed null.
            localConstructorRef = ReceiptScanSubmissionDto::class.java.getDeclaredConstructor(
                    List::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                    ReceiptScanStatus::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructorRef
        }
        return localConstructorRef.newInstance(
            imageDataList,
            imageHeight,
            imageWidth,
            receiptStatus,
            userSpecifiedAdIds,
            mask0,
            /* DefaultConstructorMarker */ null)
    }

    override fun toJson(writer: JsonWriter, value_: ReceiptScanSubmissionDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All keys are written even when null; whether null values appear depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("image_data_list")
        nullableListOfStringAdapter.toJson(writer, value_.imageDataList)
        writer.name("image_height")
        nullableIntAdapter.toJson(writer, value_.imageHeight)
        writer.name("image_width")
        nullableIntAdapter.toJson(writer, value_.imageWidth)
        writer.name("receipt_status")
        nullableReceiptScanStatusAdapter.toJson(writer, value_.receiptStatus)
        writer.name("user_specified_ad_ids")
        nullableListOfStringAdapter.toJson(writer, value_.userSpecifiedAdIds)
        writer.endObject()
    }
}
