/*
 * Converts StoreListResponseDto to and from JSON with Moshi, matching names by index through the
 * options table. All three tile arrays pass through one nullable List<LegacyTileDto> adapter, and
 * page_key goes through a nullable String adapter. Unlike the PromoTileDto adapter, no field is
 * required, so absent keys and explicit nulls both come back as null without an error. toJson
 * writes the four keys in a fixed order and passes nulls to the nullable adapters.
 */
package com.melmetro.network.dto.storelist

import com.melmetro.network.dto.refactor.LegacyTileDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class StoreListResponseDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StoreListResponseDto>() {
  /**
   * The indices 0–3 in fromJson's when follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("store_tiles", "online_store_tiles",
      "promo_tiles", "page_key")

  /**
   * The parameterized List type makes Moshi look up the element adapter for LegacyTileDto, and
   * that one adapter serves all three list fields.
   */
  private val nullableListOfLegacyTileDtoAdapter: JsonAdapter<List<LegacyTileDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LegacyTileDto::class.java),
      emptySet(), "storeTiles")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pageKey")

  /**
   * The capacity 42 equals 21 prefix characters plus 20 for the type name plus 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("StoreListResponseDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): StoreListResponseDto {
    var storeTiles: List<LegacyTileDto>? = null
    var onlineStoreTiles: List<LegacyTileDto>? = null
    var promoTiles: List<LegacyTileDto>? = null
    var pageKey: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // With no null check, a JSON null here leaves the field null, the same result as an absent
        // key.
        0 -> storeTiles = nullableListOfLegacyTileDtoAdapter.fromJson(reader)
        1 -> onlineStoreTiles = nullableListOfLegacyTileDtoAdapter.fromJson(reader)
        2 -> promoTiles = nullableListOfLegacyTileDtoAdapter.fromJson(reader)
        3 -> pageKey = nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // No missingProperty checks are made, so an empty object {} yields a DTO with all four fields
    // null.
    return StoreListResponseDto(
        storeTiles = storeTiles,
        onlineStoreTiles = onlineStoreTiles,
        promoTiles = promoTiles,
        pageKey = pageKey
    )
  }

  /**
   * A null DTO is refused, even though each of its fields may be null.
   */
  public override fun toJson(writer: JsonWriter, value_: StoreListResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("store_tiles")
    nullableListOfLegacyTileDtoAdapter.toJson(writer, value_.storeTiles)
    writer.name("online_store_tiles")
    nullableListOfLegacyTileDtoAdapter.toJson(writer, value_.onlineStoreTiles)
    writer.name("promo_tiles")
    nullableListOfLegacyTileDtoAdapter.toJson(writer, value_.promoTiles)
    writer.name("page_key")
    nullableStringAdapter.toJson(writer, value_.pageKey)
    writer.endObject()
  }
}
