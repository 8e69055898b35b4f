/*
 * Reads and writes Frame as a JSON object with keys y, x, height and width, all handled by one
 * shared Long adapter from Moshi. fromJson accepts the keys in any order and skips unknown keys.
 * If a key repeats, the last value is kept. Every key is required and none may be null. toJson
 * writes the four keys in the fixed order y, x, height, width.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

/**
 * Generated [JsonAdapter] for [Frame].
 */
public class FrameJsonAdapter(moshi: Moshi) : JsonAdapter<Frame>() {
  private val options: JsonReader.Options = JsonReader.Options.of("y", "x", "height", "width")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(),
      "y")

  /**
   * The capacity 27 equals the length of GeneratedJsonAdapter(Frame): 21 + 5 + 1.
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Frame").append(')')
    }

  override fun fromJson(reader: JsonReader): Frame {
    var y: Long? = null
    var x: Long? = null
    var height: Long? = null
    var width: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws at once, while an absent key throws only after endObject, when Frame
        // is constructed.
        0 -> y = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
        1 -> x = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
        2 -> height = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
            reader)
        3 -> width = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The elvis checks run in argument order, so when several keys are missing the error names the
    // first of y, x, height and width.
    return Frame(
        y = y ?: throw Util.missingProperty("y", "y", reader),
        x = x ?: throw Util.missingProperty("x", "x", reader),
        height = height ?: throw Util.missingProperty("height", "height", reader),
        width = width ?: throw Util.missingProperty("width", "width", reader)
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value_: Frame?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("y")
    longAdapter.toJson(writer, value_.y)
    writer.name("x")
    longAdapter.toJson(writer, value_.x)
    writer.name("height")
    longAdapter.toJson(writer, value_.height)
    writer.name("width")
    longAdapter.toJson(writer, value_.width)
    writer.endObject()
  }
}
