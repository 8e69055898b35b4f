/*
 * Converts UpdatedTile to and from a JSON object with four snake_case keys using Moshi. fromJson
 * fills one nullable local per field as keys arrive and builds the object only after endObject.
 * toJson writes the same keys in a fixed order. The delegate adapters are looked up once, when the
 * adapter is built.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UpdatedTileJsonAdapter(moshi: Moshi) : JsonAdapter<UpdatedTile>() {
  /**
   * selectName in fromJson returns an index into this list (0 main_image_url, 1 type, 2
   * has_collected_instant_bonus, 3 instant_bonus_id), so reordering these names means reordering
   * the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("main_image_url", "type",
      "has_collected_instant_bonus", "instant_bonus_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mainImageURL")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "hasCollectedInstantBonus")

  /**
   * Capacity 33 is the exact length of GeneratedJsonAdapter(UpdatedTile): 21 + 11 + 1 characters.
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("UpdatedTile").append(')') }

  public override fun fromJson(reader: JsonReader): UpdatedTile {
    var mainImageURL: String? = null
    var type: Long? = null
    var hasCollectedInstantBonus: Boolean? = null
    var instantBonusID: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may come in any order, and a repeated key overwrites the earlier value. An explicit
      // JSON null for a known key throws here at once.
      when (reader.selectName(options)) {
        0 -> mainImageURL = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("mainImageURL", "main_image_url", reader)
        1 -> type = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("type", "type", reader)
        2 -> hasCollectedInstantBonus = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("hasCollectedInstantBonus", "has_collected_instant_bonus", reader)
        3 -> instantBonusID = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("instantBonusID", "instant_bonus_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, so construction throws a missing-property
    // error naming both the Kotlin and JSON names; no field has a default.
    return UpdatedTile(
        mainImageURL = mainImageURL ?: throw Util.missingProperty("mainImageURL",
            "main_image_url", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        hasCollectedInstantBonus = hasCollectedInstantBonus ?: throw
            Util.missingProperty("hasCollectedInstantBonus", "has_collected_instant_bonus", reader),
        instantBonusID = instantBonusID ?: throw Util.missingProperty("instantBonusID",
            "instant_bonus_id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UpdatedTile?) {
    // Accepts non-null values only; callers that need null output wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("main_image_url")
    stringAdapter.toJson(writer, value_.mainImageURL)
    writer.name("type")
    longAdapter.toJson(writer, value_.type)
    writer.name("has_collected_instant_bonus")
    booleanAdapter.toJson(writer, value_.hasCollectedInstantBonus)
    writer.name("instant_bonus_id")
    stringAdapter.toJson(writer, value_.instantBonusID)
    writer.endObject()
  }
}
