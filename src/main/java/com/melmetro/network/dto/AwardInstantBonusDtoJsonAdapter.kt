/*
 * Converts AwardInstantBonusDto to and from a JSON object with Moshi. fromJson matches keys
 * through a fixed options table, decodes each value with a delegate adapter built once in the
 * constructor, and records in a bitmask which defaulted fields were seen. If every optional key
 * appeared, it calls the primary constructor; otherwise it calls the Kotlin default-arguments
 * constructor, found by reflection and cached. toJson writes all seven keys in a fixed order.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AwardInstantBonusDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AwardInstantBonusDto>() {
  /**
   * selectName returns the position in this list, so each position must match its when branch;
   * storyId and lookBookItemId are matched by their Kotlin names.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("common", "updated_large_tile",
      "updated_offer_tile", "status", "error_msg", "storyId", "lookBookItemId")

  private val commonAdapter: JsonAdapter<Common> = moshi.adapter(Common::class.java, emptySet(), "common")

  /**
   * Shared by both tile fields; the last argument only labels errors.
   */
  private val nullableUpdatedTileAdapter: JsonAdapter<UpdatedTile?> =
      moshi.adapter(UpdatedTile::class.java, emptySet(), "updatedLargeTile")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "errorMsg")

  /**
   * Caches the default-arguments constructor; if two threads miss at once, both look up and store
   * the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<AwardInstantBonusDto>? = null

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("AwardInstantBonusDto").append(')') }

  public override fun fromJson(reader: JsonReader): AwardInstantBonusDto {
    reader.beginObject()
    var common: Common? = null
    var updatedLargeTile: UpdatedTile? = null
    var updatedOfferTile: UpdatedTile? = null
    var status: Int? = null
    var errorMsg: String? = null
    var storyId: String? = null
    var lookBookItemId: String? = null
    // A set bit i means parameter i was not read and takes its default; -1 starts with all bits
    // set. Bit 0 (common) has no default and is never cleared.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for common fails here; a missing key fails only after the loop.
        0 -> common = commonAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("common", "common", reader)
        1 -> {
          updatedLargeTile = nullableUpdatedTileAdapter.fromJson(reader)
          // Clears bit 1; each later branch clears its own bit, 2 to 6, even when the value read
          // is null.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          updatedOfferTile = nullableUpdatedTileAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          errorMsg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          storyId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          lookBookItemId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Matches only when bits 1 to 6 are all cleared. Example: a body with only common and status
    // leaves 0xfffffff7, so the reflective path runs and the five unseen fields take their
    // defaults.
    if (mask0 == 0xffffff81.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AwardInstantBonusDto(
          common = common ?:
              throw Util.missingProperty("common", "common", reader),
          updatedLargeTile = updatedLargeTile,
          updatedOfferTile = updatedOfferTile,
          status = status,
          errorMsg = errorMsg,
          storyId = storyId,
          lookBookItemId = lookBookItemId
      )
    }
    // The primary constructor's parameter types followed by the int mask and the marker form the
    // signature Kotlin gives the default-arguments constructor.
    val localConstructor = this.constructorRef ?:
        AwardInstantBonusDto::class.java.getDeclaredConstructor(Common::class.java,
        UpdatedTile::class.java, UpdatedTile::class.java, Int::class.javaObjectType,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    // The constructor uses mask0 to replace each unset parameter with its declared default, which
    // is null for every optional field here.
    return localConstructor.newInstance(
        common ?:
              throw Util.missingProperty("common", "common", reader),
        updatedLargeTile,
        updatedOfferTile,
        status,
        errorMsg,
        storyId,
        lookBookItemId,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AwardInstantBonusDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("common")
    commonAdapter.toJson(writer, value_.common)
    writer.name("updated_large_tile")
    nullableUpdatedTileAdapter.toJson(writer, value_.updatedLargeTile)
    writer.name("updated_offer_tile")
    nullableUpdatedTileAdapter.toJson(writer, value_.updatedOfferTile)
    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.name("error_msg")
    nullableStringAdapter.toJson(writer, value_.errorMsg)
    writer.name("storyId")
    nullableStringAdapter.toJson(writer, value_.storyId)
    writer.name("lookBookItemId")
    nullableStringAdapter.toJson(writer, value_.lookBookItemId)
    writer.endObject()
  }
}
