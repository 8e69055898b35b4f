/*
 * Reads and writes InvitePromoCodeDto as a JSON object whose single key promo_code holds a string.
 * fromJson skips any other keys and keeps the last value if promo_code repeats. It throws when the
 * key is absent or null. toJson writes exactly that one key.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

/**
 * Generated [JsonAdapter] for [InvitePromoCodeDto].
 */
public class InvitePromoCodeDtoJsonAdapter(moshi: Moshi) : JsonAdapter<InvitePromoCodeDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("promo_code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "promoCode")

  /**
   * The capacity 40 is the length of GeneratedJsonAdapter(InvitePromoCodeDto): 21 + 18 + 1.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("InvitePromoCodeDto").append(')')
    }

  override fun fromJson(reader: JsonReader): InvitePromoCodeDto {
    var promoCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> promoCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promoCode",
            "promo_code", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, nested objects and arrays included, so the loop
          // resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return InvitePromoCodeDto(
        promoCode = promoCode ?: throw Util.missingProperty("promoCode", "promo_code", reader)
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value_: InvitePromoCodeDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("promo_code")
    stringAdapter.toJson(writer, value_.promoCode)
    writer.endObject()
  }
}
