/*
 * Converts between the JSON object for a discover tile and DiscoverTileDto in both directions,
 * using Moshi. fromJson walks the object one key at a time and matches each key by index against
 * the options table. It hands the value to one of the per-type delegate adapters built in the
 * constructor and collects the results in local variables, building the DTO only after the object
 * closes. Only type and widget_id must be present and non-null; every other property may be absent
 * or null and then stays null. toJson writes all 28 properties in the same order as the options
 * table, using the same delegate adapters and key names.
 */
package com.melmetro.network.dto.discover

import androidx.annotation.Nullable
import com.melmetro.models.discover.AdInfo
import com.melmetro.models.discover.Token
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DiscoverTileDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DiscoverTileDto>() {
  /**
   * Key table for selectName: a key's position here is the branch number fromJson switches on. For
   * example, "title" is at position 20 and lands in branch 20, so inserting or reordering a name
   * shifts every later branch and must be mirrored in the when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ad_info", "chain_image_url",
      "display_background_image", "feed_image_info", "feed_image_url", "flag_background_color",
      "flag_text", "flag_text_color", "global_save_count", "is_mcomm", "is_saved", "kick_amount",
      "kick_amount_text", "lookbook_tile_image_size", "main_image_url", "priority",
      "programmatic_video_completed", "programmatic_video_request_id", "quiz_id", "subtitle", "title",
      "token", "tracking_url", "type", "video_id", "video_url", "video_url_type", "widget_id")

  private val nullableAdInfoAdapter: JsonAdapter<AdInfo?> = moshi.adapter(AdInfo::class.java,
      emptySet(), "adInfo")

  /**
   * Each delegate is looked up once per adapter instance and reused for every property of its
   * type, so this one serves every nullable string field. The last argument only names the
   * property in lookup error messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "chainImageUrl")

  /**
   * javaObjectType asks for the boxed java.lang.Boolean so a JSON null can be read as Kotlin null;
   * the Int and Long delegates below use it for the same reason.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "displayBackgroundImage")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "globalSaveCount")

  private val nullableTokenAdapter: JsonAdapter<Token?> = moshi.adapter(Token::class.java,
      emptySet(), "token")

  /**
   * Unlike nullableIntAdapter, this uses the primitive int type, for the type property that the
   * DTO requires to be non-null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "videoId")

  /**
   * Non-null string delegate, used only for widget_id.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "widgetId")

  /**
   * Capacity 37 is the exact length of the result: 21 characters for the prefix, 15 for
   * DiscoverTileDto and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("DiscoverTileDto").append(')')
  }

  /**
   * Expects the reader to sit at the start of an object. Throws via Moshi's Util helpers when type
   * or widget_id is missing or null, and from the delegates when a value has the wrong JSON type.
   */
  override fun fromJson(reader: JsonReader): DiscoverTileDto {
    // Every property starts as null, so after the loop null means the key was absent or held a
    // JSON null; a key that appears twice keeps its last value.
    var adInfo: AdInfo? = null
    var chainImageUrl: String? = null
    var displayBackgroundImage: Boolean? = null
    var feedImageInfo: String? = null
    var feedImageUrl: String? = null
    var flagBackgroundColor: String? = null
    var flagText: String? = null
    var flagTextColor: String? = null
    var globalSaveCount: Int? = null
    var isMcomm: Boolean? = null
    var isSaved: Boolean? = null
    var kickAmount: Int? = null
    var kickAmountText: String? = null
    var lookbookTileImageSize: Int? = null
    var mainImageUrl: String? = null
    var priority: String? = null
    var programmaticVideoCompleted: Boolean? = null
    var programmaticVideoRequestId: String? = null
    var quizId: String? = null
    var subtitle: String? = null
    var title: String? = null
    var token: Token? = null
    var trackingUrl: String? = null
    var type: Int? = null
    var videoId: Long? = null
    var videoUrl: String? = null
    var videoUrlType: Int? = null
    var widgetId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a key that is not in the table.
      when (reader.selectName(options)) {
        0 -> {
             adInfo = nullableAdInfoAdapter.fromJson(reader)
        }
        1 -> {
             chainImageUrl = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
             displayBackgroundImage = nullableBooleanAdapter.fromJson(reader)
        }
        3 -> {
             feedImageInfo = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
             feedImageUrl = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
             flagBackgroundColor = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
             flagText = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
             flagTextColor = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
             globalSaveCount = nullableIntAdapter.fromJson(reader)
        }
        9 -> {
             isMcomm = nullableBooleanAdapter.fromJson(reader)
        }
        10 -> {
             isSaved = nullableBooleanAdapter.fromJson(reader)
        }
        11 -> {
             kickAmount = nullableIntAdapter.fromJson(reader)
        }
        12 -> {
             kickAmountText = nullableStringAdapter.fromJson(reader)
        }
        13 -> {
             lookbookTileImageSize = nullableIntAdapter.fromJson(reader)
        }
        14 -> {
             mainImageUrl = nullableStringAdapter.fromJson(reader)
        }
        15 -> {
             priority = nullableStringAdapter.fromJson(reader)
        }
        16 -> {
             programmaticVideoCompleted = nullableBooleanAdapter.fromJson(reader)
        }
        17 -> {
             programmaticVideoRequestId = nullableStringAdapter.fromJson(reader)
        }
        18 -> {
             quizId = nullableStringAdapter.fromJson(reader)
        }
        19 -> {
             subtitle = nullableStringAdapter.fromJson(reader)
        }
        20 -> {
             title = nullableStringAdapter.fromJson(reader)
        }
        21 -> {
             token = nullableTokenAdapter.fromJson(reader)
        }
        22 -> {
             trackingUrl = nullableStringAdapter.fromJson(reader)
        }
        23 -> {
             // An explicit null for type fails here with unexpectedNull, which names both the
             // Kotlin property and the JSON key; an absent key is caught after the loop instead.
             type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                 reader)
        }
        24 -> {
             videoId = nullableLongAdapter.fromJson(reader)
        }
        25 -> {
             videoUrl = nullableStringAdapter.fromJson(reader)
        }
        26 -> {
             videoUrlType = nullableIntAdapter.fromJson(reader)
        }
        27 -> {
             // Same rule as type: widget_id may not be null, and the error reports the Kotlin name
             // widgetId alongside the JSON name widget_id.
             widgetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("widgetId",
                 "widget_id", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipName drops the unmatched key and skipValue drops its whole
          // value, nested objects or arrays included, so the loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace so the reader is left just past this object for any enclosing
    // adapter.
    reader.endObject()
    // Required properties are checked only here, after the whole object is read. For example,
    // {"type": 3} fails with missingProperty for widgetId even though type was valid.
    return DiscoverTileDto(
        adInfo = adInfo,
        chainImageUrl = chainImageUrl,
        displayBackgroundImage = displayBackgroundImage,
        feedImageInfo = feedImageInfo,
        feedImageUrl = feedImageUrl,
        flagBackgroundColor = flagBackgroundColor,
        flagText = flagText,
        flagTextColor = flagTextColor,
        globalSaveCount = globalSaveCount,
        isMcomm = isMcomm,
        isSaved = isSaved,
        kickAmount = kickAmount,
        kickAmountText = kickAmountText,
        lookbookTileImageSize = lookbookTileImageSize,
        mainImageUrl = mainImageUrl,
        priority = priority,
        programmaticVideoCompleted = programmaticVideoCompleted,
        programmaticVideoRequestId = programmaticVideoRequestId,
        quizId = quizId,
        subtitle = subtitle,
        title = title,
        token = token,
        trackingUrl = trackingUrl,
        type = type ?: throw Util.missingProperty("type", "type", reader),
        videoId = videoId,
        videoUrl = videoUrl,
        videoUrlType = videoUrlType,
        widgetId = widgetId ?: throw Util.missingProperty("widgetId", "widget_id", reader)
    )
  }

  /**
   * A null property is written as JSON null, which the writer drops together with its key unless
   * it is set to serialize nulls.
   */
  override fun toJson(writer: JsonWriter, @Nullable value_: DiscoverTileDto?) {
    // A null tile is refused outright rather than written as a JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ad_info")
    nullableAdInfoAdapter.toJson(writer, value_.adInfo)
    writer.name("chain_image_url")
    nullableStringAdapter.toJson(writer, value_.chainImageUrl)
    writer.name("display_background_image")
    nullableBooleanAdapter.toJson(writer, value_.displayBackgroundImage)
    writer.name("feed_image_info")
    nullableStringAdapter.toJson(writer, value_.feedImageInfo)
    writer.name("feed_image_url")
    nullableStringAdapter.toJson(writer, value_.feedImageUrl)
    writer.name("flag_background_color")
    nullableStringAdapter.toJson(writer, value_.flagBackgroundColor)
    writer.name("flag_text")
    nullableStringAdapter.toJson(writer, value_.flagText)
    writer.name("flag_text_color")
    nullableStringAdapter.toJson(writer, value_.flagTextColor)
    writer.name("global_save_count")
    nullableIntAdapter.toJson(writer, value_.globalSaveCount)
    writer.name("is_mcomm")
    nullableBooleanAdapter.toJson(writer, value_.isMcomm)
    writer.name("is_saved")
    nullableBooleanAdapter.toJson(writer, value_.isSaved)
    writer.name("kick_amount")
    nullableIntAdapter.toJson(writer, value_.kickAmount)
    writer.name("kick_amount_text")
    nullableStringAdapter.toJson(writer, value_.kickAmountText)
    writer.name("lookbook_tile_image_size")
    nullableIntAdapter.toJson(writer, value_.lookbookTileImageSize)
    writer.name("main_image_url")
    nullableStringAdapter.toJson(writer, value_.mainImageUrl)
    writer.name("priority")
    nullableStringAdapter.toJson(writer, value_.priority)
    writer.name("programmatic_video_completed")
    nullableBooleanAdapter.toJson(writer, value_.programmaticVideoCompleted)
    writer.name("programmatic_video_request_id")
    nullableStringAdapter.toJson(writer, value_.programmaticVideoRequestId)
    writer.name("quiz_id")
    nullableStringAdapter.toJson(writer, value_.quizId)
    writer.name("subtitle")
    nullableStringAdapter.toJson(writer, value_.subtitle)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("token")
    nullableTokenAdapter.toJson(writer, value_.token)
    writer.name("tracking_url")
    nullableStringAdapter.toJson(writer, value_.trackingUrl)
    writer.name("type")
    // type and widgetId are non-null in the DTO, so these two keys always carry a value.
    intAdapter.toJson(writer, value_.type)
    writer.name("video_id")
    nullableLongAdapter.toJson(writer, value_.videoId)
    writer.name("video_url")
    nullableStringAdapter.toJson(writer, value_.videoUrl)
    writer.name("video_url_type")
    nullableIntAdapter.toJson(writer, value_.videoUrlType)
    writer.name("widget_id")
    stringAdapter.toJson(writer, value_.widgetId)
    writer.endObject()
  }
}
