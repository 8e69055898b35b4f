/*
 * Maps TimeRangeDto to and from a JSON object with the keys start and end, each converted by the
 * Date adapter that the given Moshi instance provides. Both keys are required. fromJson fails on
 * an explicit null as soon as it reads it, and on a missing key once the object closes. toJson
 * always writes start before end.
 */
package com.melmetro.network.dto.receipts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date
import kotlin.collections.emptySet

class TimeRangeDtoJsonAdapter(moshi: Moshi) : JsonAdapter<TimeRangeDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("start", "end")

    /**
     * One adapter serves both fields; the JSON form of a Date comes from whatever Date adapter
     * this Moshi instance supplies.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "start")

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("TimeRangeDto").append(')')
    }

    override fun fromJson(reader: JsonReader): TimeRangeDto {
        reader.beginObject()
        var start: Date? = null
        var end: Date? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    start = dateAdapter.fromJson(reader)
                    if (start == null) {
                        throw Util.unexpectedNull("start", "start", reader)
                    }
                }
                1 -> {
                    end = dateAdapter.fromJson(reader)
                    if (end == null) {
                        throw Util.unexpectedNull("end", "end", reader)
                    }
                }
                -1 -> {
                    // Keys other than start and end are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object holding only start leaves end null here, so missingProperty reports
        // end.
        return TimeRangeDto(
                start = start ?: throw Util.missingProperty("start", "start", reader),
                end = end ?: throw Util.missingProperty("end", "end", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TimeRangeDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        dateAdapter.toJson(writer, value_.start)
        writer.name("end")
        dateAdapter.toJson(writer, value_.end)
        writer.endObject()
    }
}
