/*
 * Converts between one overlay's JSON object and an Overlay value using Moshi's streaming reader
 * and writer. fromJson matches each key against a fixed options table and passes the value to a
 * delegate adapter for its type. It holds each result in a nullable local until the object closes,
 * so keys may arrive in any order. All seven properties are required: a JSON null for any of them
 * fails at once, and an absent one fails when Overlay is built. toJson writes the same seven
 * snake_case keys in table order.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OverlayJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Overlay>() {
    /**
     * selectName returns an index into this table, so the order here must match branches 0 through
     * 6 in fromJson. Reordering one without the other would put values into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "ball_views",
            "overlay_type",
            "tap_to_dismiss",
            "target_skurl",
            "fly_up",
            "points_response",
            "poppable",
        )

    private val ballViewsAdapter: JsonAdapter<BallViews> =
        moshi.adapter(BallViews::class.java, emptySet(), "ballViews")

    /**
     * This one String adapter serves both overlay_type and target_skurl.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "overlayType")

    /**
     * This one Boolean adapter serves tap_to_dismiss, fly_up and poppable.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "tapToDismiss")

    private val pointsResponseAdapter: JsonAdapter<PointsResponse> =
        moshi.adapter(PointsResponse::class.java, emptySet(), "pointsResponse")

    /**
     * The capacity of 29 is the exact length of the result, GeneratedJsonAdapter(Overlay): 21 + 7
     * + 1.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Overlay").append(')')
    }

    override fun fromJson(reader: JsonReader): Overlay {
        // Each local stays null until its key is read, which is how the constructor call below
        // tells a missing key apart.
        var ballViews: BallViews? = null
        var overlayType: String? = null
        var tapToDismiss: Boolean? = null
        var targetSkurl: String? = null
        var flyUp: Boolean? = null
        var pointsResponse: PointsResponse? = null
        var poppable: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key not in the table yields -1.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // payload are ignored instead of failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null throws unexpectedNull immediately, naming both the Kotlin property
                // and the JSON key. A duplicate key simply overwrites the earlier value.
                0 -> ballViews = ballViewsAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("ballViews", "ball_views", reader)
                1 -> overlayType = stringAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("overlayType", "overlay_type", reader)
                2 -> tapToDismiss = booleanAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("tapToDismiss", "tap_to_dismiss", reader)
                3 -> targetSkurl = stringAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("targetSkurl", "target_skurl", reader)
                4 -> flyUp = booleanAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("flyUp", "fly_up", reader)
                5 -> pointsResponse = pointsResponseAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("pointsResponse", "points_response", reader)
                6 -> poppable = booleanAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("poppable", "poppable", reader)
            }
        }
        // The required-field checks below run only after the whole object is consumed, so they see
        // every key whatever its position.
        reader.endObject()
        // Arguments are evaluated in order, so the first absent key is the one reported. For
        // example, if both fly_up and poppable are missing, missingProperty names flyUp/fly_up.
        return Overlay(
            ballViews = ballViews ?: throw com.squareup.moshi.internal.Util.missingProperty("ballViews", "ball_views", reader),
            overlayType = overlayType ?: throw com.squareup.moshi.internal.Util.missingProperty("overlayType", "overlay_type", reader),
            tapToDismiss = tapToDismiss ?: throw com.squareup.moshi.internal.Util.missingProperty("tapToDismiss", "tap_to_dismiss", reader),
            targetSkurl = targetSkurl ?: throw com.squareup.moshi.internal.Util.missingProperty("targetSkurl", "target_skurl", reader),
            flyUp = flyUp ?: throw com.squareup.moshi.internal.Util.missingProperty("flyUp", "fly_up", reader),
            pointsResponse = pointsResponse ?: throw com.squareup.moshi.internal.Util.missingProperty("pointsResponse", "points_response", reader),
            poppable = poppable ?: throw com.squareup.moshi.internal.Util.missingProperty("poppable", "poppable", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Overlay?,
    ) {
        // A null Overlay is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each name is written immediately before its value, as JsonWriter requires, following the
        // same key order as the options table.
        writer.beginObject()
        writer.name("ball_views")
        ballViewsAdapter.toJson(writer, value_.ballViews)
        writer.name("overlay_type")
        stringAdapter.toJson(writer, value_.overlayType)
        writer.name("tap_to_dismiss")
        booleanAdapter.toJson(writer, value_.tapToDismiss)
        writer.name("target_skurl")
        stringAdapter.toJson(writer, value_.targetSkurl)
        writer.name("fly_up")
        booleanAdapter.toJson(writer, value_.flyUp)
        writer.name("points_response")
        pointsResponseAdapter.toJson(writer, value_.pointsResponse)
        writer.name("poppable")
        booleanAdapter.toJson(writer, value_.poppable)
        writer.endObject()
    }

}
