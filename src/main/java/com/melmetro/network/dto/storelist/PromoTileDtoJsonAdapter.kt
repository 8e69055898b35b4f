/*
 * Converts PromoTileDto to and from a JSON object with four required keys using Moshi. fromJson
 * reads the object once and maps each name to an index through the options table. Three string
 * fields share one String adapter, and promo_unit_id goes through a Long adapter. The DTO is built
 * only after endObject, so a missing key is reported at the end rather than when it is reached.
 * toJson writes the same four keys in a fixed order and rejects a null value.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PromoTileDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PromoTileDto>() {
  /**
   * The order of these names sets the indices 0–3 that selectName returns, and each index must
   * match its branch in fromJson's when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("priority", "main_image_url",
      "sk_link", "promo_unit_id")

  /**
   * This single non-null adapter is shared by priority, mainImageUrl and skLink.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "priority")

  // Long::class.java is the primitive long class here
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "promoUnitId")

  /**
   * The capacity 34 is the exact result length: 21 characters of the prefix plus 12 for the type
   * name plus 1 for the parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PromoTileDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): PromoTileDto {
    // A null left after the loop means the key never appeared; a repeated key simply overwrites,
    // so the last value wins.
    var promoUnitId: Long? = null
    var priority: String? = null
    var mainImageUrl: String? = null
    var skLink: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including any nested object or array, so the loop
          // resumes at the next name.
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null fails here with unexpectedNull, a different error from the
          // missingProperty thrown later for an absent key.
          priority = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("priority", "priority", reader)
        }
        1 -> {
          mainImageUrl = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("mainImageUrl", "main_image_url", reader)
        }
        2 -> {
          skLink = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("skLink", "sk_link", reader)
        }
        3 -> {
          promoUnitId = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("promoUnitId", "promo_unit_id", reader)
        }
      }
    }
    reader.endObject()
    // Missing keys are checked in argument order, so for {"priority":"a"} the error names
    // mainImageUrl first.
    return PromoTileDto(
        priority = priority ?: throw Util.missingProperty("priority", "priority", reader),
        mainImageUrl = mainImageUrl ?: throw Util.missingProperty("mainImageUrl",
            "main_image_url", reader),
        skLink = skLink ?: throw Util.missingProperty("skLink", "sk_link", reader),
        promoUnitId = promoUnitId ?: throw Util.missingProperty("promoUnitId",
            "promo_unit_id", reader)
    )
  }

  /**
   * A null value is refused here, so a null tile can only be written through a nullSafe wrapper.
   */
  public override fun toJson(writer: JsonWriter, value_: PromoTileDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("priority")
    stringAdapter.toJson(writer, value_.priority)
    writer.name("main_image_url")
    stringAdapter.toJson(writer, value_.mainImageUrl)
    writer.name("sk_link")
    stringAdapter.toJson(writer, value_.skLink)
    writer.name("promo_unit_id")
    longAdapter.toJson(writer, value_.promoUnitId)
    writer.endObject()
  }
}
