/*
 * Reads and writes DiscoverWidgetTile as a JSON object through Moshi. Keys are matched by index
 * against options, values are decoded by delegate adapters into locals, and the tile is built
 * after the object closes. refresh_timestamp and title may be absent or null, but type and
 * widget_id must be present and non-null or fromJson throws.
 */
package com.melmetro.network.dto.discover

import androidx.annotation.Nullable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DiscoverWidgetTileJsonAdapter(moshi: Moshi) :
    JsonAdapter<DiscoverWidgetTile>() {
  /**
   * Positions 0 to 3 are the branch numbers in fromJson; for example, "widget_id" at position 3 is
   * read with stringAdapter.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("refresh_timestamp", "title",
      "type", "widget_id")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "refreshTimestamp")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "widgetId")

  /**
   * Capacity 40 is the exact length of the result: 21 for the prefix, 18 for DiscoverWidgetTile
   * and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("DiscoverWidgetTile").append(')')
  }

  override fun fromJson(reader: JsonReader): DiscoverWidgetTile {
    var refreshTimestamp: Long? = null
    var title: String? = null
    var type: Int? = null
    var widgetId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
             refreshTimestamp = nullableLongAdapter.fromJson(reader)
        }
        1 -> {
             title = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
             type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                 reader)
        }
        3 -> {
             widgetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("widgetId",
                 "widget_id", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader aligned when the JSON carries
          // extra keys this class does not map.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing type or widget_id is reported only here, after every key has been read. For
    // example, {"type": 1, "title": null} yields missingProperty for widgetId.
    return DiscoverWidgetTile(
        refreshTimestamp = refreshTimestamp,
        title = title,
        type = type ?: throw Util.missingProperty("type", "type", reader),
        widgetId = widgetId ?: throw Util.missingProperty("widgetId", "widget_id", reader)
    )
  }

  /**
   * Emits the four keys in declaration order. refreshTimestamp and title go out as JSON null when
   * unset, subject to the writer's null handling.
   */
  override fun toJson(writer: JsonWriter, @Nullable value_: DiscoverWidgetTile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("refresh_timestamp")
    nullableLongAdapter.toJson(writer, value_.refreshTimestamp)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("type")
    intAdapter.toJson(writer, value_.type)
    writer.name("widget_id")
    stringAdapter.toJson(writer, value_.widgetId)
    writer.endObject()
  }
}
