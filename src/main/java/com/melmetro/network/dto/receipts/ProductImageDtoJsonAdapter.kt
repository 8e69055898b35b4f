/*
 * Reads and writes the one-key JSON object for ProductImageDto with Moshi. fromJson reads "url"
 * through the String adapter and skips any other key. A null url fails at once with an
 * unexpected-null error. A missing url fails with a missing-property error after the object is
 * closed. toJson always writes exactly the url key.
 */
package com.melmetro.network.dto.receipts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class ProductImageDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProductImageDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ProductImageDto").append(')') }

  override fun fromJson(reader: JsonReader): ProductImageDto {
    // This is nullable only so the code can detect when the key is absent; the check at the return
    // turns a remaining null into an error.
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
            reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProductImageDto(
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProductImageDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
