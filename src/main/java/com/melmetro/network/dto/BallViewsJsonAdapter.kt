/*
 * Reads and writes BallViews as a JSON object whose only key, views, holds an array decoded by
 * Moshi's View adapter; other keys are skipped.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class BallViewsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BallViews>() {
  private val options: JsonReader.Options = JsonReader.Options.of("views")

  /**
   * Built for List<View> so each element goes through the View adapter.
   */
  private val listOfViewAdapter: JsonAdapter<List<View>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, View::class.java),
      emptySet(), "views")

  public override  fun toString(): String = buildString(31) { append("GeneratedJsonAdapter(").append("BallViews").append(')') }

  public override  fun fromJson(reader: JsonReader): BallViews {
    var mutViews: List<View>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for views fails here; a missing key is caught only after endObject.
        0 -> mutViews = listOfViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("views", "views", reader)
        else -> {
        }
      }
    }
    reader.endObject()
    return BallViews(
      views = mutViews ?: throw Util.missingProperty("views", "views", reader)
    )
  }

  public override  fun toJson(writer: JsonWriter, value_: BallViews?) {
    // A null BallViews throws instead of being written as JSON null.
    value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("views")
    listOfViewAdapter.toJson(writer, value_.views)
    writer.endObject()
  }
}
