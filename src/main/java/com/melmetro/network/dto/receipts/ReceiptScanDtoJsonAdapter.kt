/*
 * Converts ReceiptScanDto to and from a JSON object with snake_case keys through Moshi. The
 * constructor fetches one delegate adapter per property type, and both directions reuse them.
 * Reading walks the object once, maps each key to a delegate by its index in the options table,
 * and holds the results in nullable locals. The DTO is built only after the closing brace, when
 * the seven required fields are checked for presence. Writing emits every key in the same fixed
 * order.
 */
package com.melmetro.network.dto.receipts

import com.melmetro.models.receipts.ReceiptScanRejectionReason
import com.melmetro.models.receipts.ReceiptScanStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

import java.util.Date

class ReceiptScanDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ReceiptScanDto>() {
    /**
     * Names are matched by position: selectName returns the index of the matched string, so 0 is
     * receipt_scan_id and 9 is rejection_reason. This order must stay in step with the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("receipt_scan_id", "estimated_kicks",
        "receipt_status", "purchase_total", "purchase_date", "submission_date",
        "location_info", "recognized_products", "relevant_ads", "rejection_reason")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "receiptScanId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "estimatedKicks")

    private val receiptScanStatusAdapter: JsonAdapter<ReceiptScanStatus> =
        moshi.adapter(ReceiptScanStatus::class.java, emptySet(), "receiptStatus")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
        emptySet(), "purchaseTotal")

    /**
     * One Date adapter serves both purchase_date and submission_date, so any change to how dates
     * are parsed affects both fields.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java,
        emptySet(), "purchaseDate")

    private val locationInfoDtoAdapter: JsonAdapter<LocationInfoDto> =
        moshi.adapter(LocationInfoDto::class.java, emptySet(), "locationInfo")

    /**
     * The lists and the rejection reason use nullable adapter types because those DTO properties
     * accept null. A JSON null and a missing key both leave them null.
     */
    private val nullableListOfRecognizedProductDtoAdapter:
            JsonAdapter<List<RecognizedProductDto>?> = moshi.adapter(
                Types.newParameterizedType(List::class.java, RecognizedProductDto::class.java),
                emptySet(), "recognizedProducts")

    private val nullableListOfAdDtoAdapter: JsonAdapter<List<AdDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AdDto::class.java),
            emptySet(), "relevantAds")

    private val nullableReceiptScanRejectionReasonAdapter:
            JsonAdapter<ReceiptScanRejectionReason?> = moshi.adapter(ReceiptScanRejectionReason::class.java,
            emptySet(), "rejectionReason")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ReceiptScanDto)"
    }

    /**
     * Each local starts as null, meaning the key has not been seen yet. A repeated key overwrites
     * the earlier value, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): ReceiptScanDto {
        var receiptScanId: Long? = null
        var estimatedKicks: Int? = null
        var receiptStatus: ReceiptScanStatus? = null
        var purchaseTotal: Float? = null
        var purchaseDate: Date? = null
        var submissDate: Date? = null
        var locInfo: LocationInfoDto? = null
        var recProduct: List<RecognizedProductDto>? = null
        var relevantAds: List<AdDto>? = null
        var rejReason: ReceiptScanRejectionReason? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip
                    reader.skipName()
                    // skipName consumes only the key. skipValue is also needed, or the next pass
                    // of the loop would try to read the unknown value as a name.
                    reader.skipValue()
                }
                // Required fields reject an explicit JSON null here with unexpectedNull. An absent
                // key is caught separately after the loop with missingProperty.
                0 -> {
                    receiptScanId = longAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("receiptScanId",
                        "receipt_scan_id", reader)
                }
                1 -> {
                    estimatedKicks = intAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("estimatedKicks",
                        "estimated_kicks", reader)
                }
                2 -> receiptStatus = receiptScanStatusAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("receiptStatus",
                    "receipt_status", reader)
                3 -> {
                    purchaseTotal = floatAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("purchaseTotal",
                        "purchase_total", reader)
                }
                4 -> purchaseDate = dateAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("purchaseDate", "purchase_date",
                    reader)
                5 -> submissDate = dateAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("submissionDate", "submission_date",
                    reader)
                6 -> locInfo = locationInfoDtoAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("locationInfo", "location_info",
                    reader)
                // These three branches have no null check, so a null recognized_products,
                // relevant_ads or rejection_reason passes straight into the DTO.
                7 -> recProduct = nullableListOfRecognizedProductDtoAdapter.fromJson(reader)
                8 -> relevantAds = nullableListOfAdDtoAdapter.fromJson(reader)
                9 -> rejReason = nullableReceiptScanRejectionReasonAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // The presence checks run in argument order, so the first absent required key is the one
        // reported. For example, {"receipt_scan_id": 5} fails on estimated_kicks, not on any later
        // key.
        return ReceiptScanDto(
            receiptScanId = receiptScanId ?: throw Util.missingProperty("receiptScanId", "receipt_scan_id", reader),
            estimatedKicks = estimatedKicks ?: throw Util.missingProperty("estimatedKicks", "estimated_kicks", reader),
            receiptStatus = receiptStatus ?: throw Util.missingProperty("receiptStatus", "receipt_status", reader),
            purchaseTotal = purchaseTotal ?: throw Util.missingProperty("purchaseTotal", "purchase_total", reader),
            purchaseDate = purchaseDate ?: throw Util.missingProperty("purchaseDate", "purchase_date", reader),
            submissionDate = submissDate ?: throw Util.missingProperty("submissionDate", "submission_date", reader),
            locationInfo = locInfo ?: throw Util.missingProperty("locationInfo", "location_info", reader),
            recognizedProducts = recProduct,
            relevantAds = relevantAds,
            rejectionReason = rejReason
        )
    }

    /**
     * A null DTO is rejected instead of being written as JSON null. Callers who need null output
     * must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ReceiptScanDto?) {
        var value = value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // All ten keys are written in the options order. Nullable properties are handed to their
        // adapters even when null, so whether such a key appears depends on the writer's null
        // serialization setting.
        writer.beginObject()
        writer.name("receipt_scan_id")
        longAdapter.toJson(writer, value.receiptScanId)
        writer.name("estimated_kicks")
        intAdapter.toJson(writer, value.estimatedKicks)
        writer.name("receipt_status")
        receiptScanStatusAdapter.toJson(writer, value.receiptStatus)
        writer.name("purchase_total")
        floatAdapter.toJson(writer, value.purchaseTotal)
        writer.name("purchase_date")
        dateAdapter.toJson(writer, value.purchaseDate)
        writer.name("submission_date")
        dateAdapter.toJson(writer, value.submissionDate)
        writer.name("location_info")
        locationInfoDtoAdapter.toJson(writer, value.locationInfo)
        writer.name("recognized_products")
        nullableListOfRecognizedProductDtoAdapter.toJson(writer, value.recognizedProducts)
        writer.name("relevant_ads")
        nullableListOfAdDtoAdapter.toJson(writer, value.relevantAds)
        writer.name("rejection_reason")
        nullableReceiptScanRejectionReasonAdapter.toJson(writer, value.rejectionReason)
        writer.endObject()
    }
}
