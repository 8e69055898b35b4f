/*
 * Converts Common to and from a JSON object with keys points_response, overlays_response and
 * request_id, handing each value to an adapter obtained from Moshi. fromJson reads the keys in any
 * order and records in a bit mask which of the two response keys appeared. It then builds Common
 * either with its plain constructor or with a constructor looked up by reflection that also takes
 * the mask. toJson writes all three keys in a fixed order.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

/**
 * Generated [JsonAdapter] for [Common].
 */
public class CommonJsonAdapter(moshi: Moshi) : JsonAdapter<Common>() {
  /**
   * The positions in this list are the indices selectName returns, so the when branches in
   * fromJson must follow the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("points_response", "overlays_response", "request_id")

  private val nullablePointsResponseAdapter: JsonAdapter<PointsResponse?> =
      moshi.adapter<PointsResponse?>(PointsResponse::class.java, emptySet(), "pointsResponse")

  private val nullableOverlaysResponseAdapter: JsonAdapter<OverlaysResponse?> =
      moshi.adapter<OverlaysResponse?>(OverlaysResponse::class.java, emptySet(), "overlaysResponse")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "requestID")

  @Volatile
  private var constructorRef: Constructor<Common>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Common").append(')')
    }

  override fun fromJson(reader: JsonReader): Common {
    var pointsResponse: PointsResponse? = null
    var overlaysResponse: OverlaysResponse? = null
    var requestID: String? = null
    // The mask starts with every bit set. Bit 0 is cleared when points_response is read and bit 1
    // when overlays_response is read, even if the value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          pointsResponse = nullablePointsResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffeL.toInt()
        }
        1 -> {
          overlaysResponse = nullableOverlaysResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffdL.toInt()
        }
        // A null request_id throws here, while a missing request_id throws only when Common is
        // built.
        2 -> requestID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestID",
            "request_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFFC means both bits were cleared, so every argument is known. For example, if only
    // points_response is present the mask is 0xFFFFFFFE, which takes the else branch.
    if (mask0 == 0xFFFFFFFC.toInt()) {
      return Common(
        pointsResponse = pointsResponse,
        overlaysResponse = overlaysResponse,
        requestID = requestID ?: throw Util.missingProperty("requestID", "request_id",
            reader)
      )
    } else {
      // The constructor is looked up once and then cached. In the mask passed to it, a set bit
      // makes Kotlin use that parameter's default, so in the example above overlaysResponse gets
      // its default value.
      val localConstructorRef = constructorRef
          ?: Common::class.java.getDeclaredConstructor(PointsResponse::class.java,
          OverlaysResponse::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      return localConstructorRef.newInstance(
          pointsResponse,
          overlaysResponse,
          requestID ?: throw Util.missingProperty("requestID", "request_id", reader),
          mask0,
          null
      )
    }
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value_: Common?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("points_response")
    nullablePointsResponseAdapter.toJson(writer, value_.pointsResponse)
    writer.name("overlays_response")
    nullableOverlaysResponseAdapter.toJson(writer, value_.overlaysResponse)
    writer.name("request_id")
    stringAdapter.toJson(writer, value_.requestID)
    writer.endObject()
  }
}
