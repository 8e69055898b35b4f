/*
 * Converts between a JSON object and a View, using the keys text, frame, android_style and
 * iphone_style, each handled by a child adapter taken from Moshi at construction. fromJson gathers
 * values into locals and builds the View only after the object closes. Every field is required: a
 * JSON null fails as soon as it is read, and a missing key fails once the whole object has been
 * consumed.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ViewJsonAdapter(
  moshi: Moshi
) : JsonAdapter<View>() {
  /**
   * selectName returns indexes 0 to 3 in this order, so the when branches in fromJson must stay in
   * step with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "frame", "android_style", "iphone_style")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  private val frameAdapter: JsonAdapter<Frame> = moshi.adapter(Frame::class.java, emptySet(),
      "frame")

  private val androidStyleAdapter: JsonAdapter<AndroidStyle> =
      moshi.adapter(AndroidStyle::class.java, emptySet(), "androidStyle")

  private val iphoneStyleAdapter: JsonAdapter<IphoneStyle> =
      moshi.adapter(IphoneStyle::class.java, emptySet(), "iphoneStyle")

  /**
   * The capacity of 26 matches the output exactly: 21 characters of prefix, 4 for View and 1
   * closing parenthesis.
   */
  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("View").append(')') }

  override fun fromJson(reader: JsonReader): View {
    var text: String? = null
    var frame: Frame? = null
    var androidStyle: AndroidStyle? = null
    var iphoneStyle: IphoneStyle? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, because each branch just reassigns its local.
      when (reader.selectName(options)) {
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        1 -> frame = frameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("frame", "frame",
            reader)
        2 -> androidStyle = androidStyleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("androidStyle", "android_style", reader)
        3 -> iphoneStyle = iphoneStyleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iphoneStyle", "iphone_style", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return View(
        text = text ?: throw Util.missingProperty("text", "text", reader),
        frame = frame ?: throw Util.missingProperty("frame", "frame", reader),
        androidStyle = androidStyle ?: throw Util.missingProperty("androidStyle", "android_style",
            reader),
        iphoneStyle = iphoneStyle ?: throw Util.missingProperty("iphoneStyle", "iphone_style",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: View?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("frame")
    frameAdapter.toJson(writer, value_.frame)
    writer.name("android_style")
    androidStyleAdapter.toJson(writer, value_.androidStyle)
    writer.name("iphone_style")
    iphoneStyleAdapter.toJson(writer, value_.iphoneStyle)
    writer.endObject()
  }
}
