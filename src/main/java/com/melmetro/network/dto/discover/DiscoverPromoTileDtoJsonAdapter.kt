/*
 * Converts between a JSON object and a DiscoverPromoTileDto, keyed by priority, main_image_url,
 * sk_link and promo_unit_id. fromJson reads matched keys into nullable locals through string,
 * nullable-string and long adapters, then builds the DTO after the object closes. toJson writes
 * all four keys back in a fixed order.
 */
package com.melmetro.network.dto.discover

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiscoverPromoTileDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DiscoverPromoTileDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("priority", "main_image_url", "sk_link",
      "promo_unit_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "priority")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "skLink")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "promoUnitId")

  /**
   * The capacity of 42 is the exact length: 21 prefix characters, 20 for DiscoverPromoTileDto and
   * 1 parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("DiscoverPromoTileDto").append(')') }

  override fun fromJson(reader: JsonReader): DiscoverPromoTileDto {
    var priority: String? = null
    var mainImageUrl: String? = null
    var skLink: String? = null
    var promoUnitId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // priority and main_image_url share stringAdapter, and a JSON null for either throws an
        // exception that names the field.
        0 -> priority = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priority",
            "priority", reader)
        1 -> mainImageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mainImageUrl", "main_image_url", reader)
        // Unlike the other keys, a JSON null here is accepted and leaves skLink null, which is the
        // same result as omitting the key.
        2 -> skLink = nullableStringAdapter.fromJson(reader)
        3 -> promoUnitId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promoUnitId", "promo_unit_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DiscoverPromoTileDto(
        priority = priority ?: throw Util.missingProperty("priority", "priority", reader),
        mainImageUrl = mainImageUrl ?: throw Util.missingProperty("mainImageUrl", "main_image_url",
            reader),
        skLink = skLink,
        promoUnitId = promoUnitId ?: throw Util.missingProperty("promoUnitId", "promo_unit_id",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DiscoverPromoTileDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("priority")
    stringAdapter.toJson(writer, value_.priority)
    writer.name("main_image_url")
    stringAdapter.toJson(writer, value_.mainImageUrl)
    writer.name("sk_link")
    nullableStringAdapter.toJson(writer, value_.skLink)
    writer.name("promo_unit_id")
    longAdapter.toJson(writer, value_.promoUnitId)
    writer.endObject()
  }
}
