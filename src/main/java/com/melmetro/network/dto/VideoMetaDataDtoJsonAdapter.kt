/*
 * Reads and writes VideoMetaDataDto as a JSON object keyed ad_id, thumbnail_url, kicks_to_grant
 * and title. fromJson collects each field into a nullable local in whatever order the keys arrive
 * and skips unknown keys. It builds the DTO only after the object closes. toJson writes the four
 * keys back in a fixed order.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class VideoMetaDataDtoJsonAdapter(moshi: Moshi) : JsonAdapter<VideoMetaDataDto>() {
  /**
   * The when branches in fromJson depend on this order; index 0 is ad_id, which fills videoId
   * rather than a field named after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ad_id", "thumbnail_url",
      "kicks_to_grant", "title")

  /**
   * One string adapter serves videoId, thumbnailUrl and title.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "videoId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "kicksToGrant")

  /**
   * 38 is the length of GeneratedJsonAdapter(VideoMetaDataDto): 21 + 16 + 1 characters.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("VideoMetaDataDto").append(')') }

  public override fun fromJson(reader: JsonReader): VideoMetaDataDto {
    var videoId: String? = null
    var thumbnailUrl: String? = null
    var kicksToGrant: Int? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> videoId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("videoId", "ad_id", reader)
        1 -> thumbnailUrl = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("thumbnailUrl", "thumbnail_url", reader)
        // The value is read through the primitive Int adapter; a JSON null here throws immediately
        // instead of leaving the field unset.
        2 -> kicksToGrant = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("kicksToGrant", "kicks_to_grant", reader)
        3 -> title = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("title", "title", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If any of the four keys is absent, this throws a missing-property error instead of returning
    // a partial object.
    return VideoMetaDataDto(
        videoId = videoId ?: throw Util.missingProperty("videoId", "ad_id", reader),
        thumbnailUrl = thumbnailUrl ?: throw Util.missingProperty("thumbnailUrl", "thumbnail_url",
            reader),
        kicksToGrant = kicksToGrant ?: throw Util.missingProperty("kicksToGrant", "kicks_to_grant",
            reader),
        title = title ?: throw Util.missingProperty("title", "title", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: VideoMetaDataDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ad_id")
    stringAdapter.toJson(writer, value_.videoId)
    writer.name("thumbnail_url")
    stringAdapter.toJson(writer, value_.thumbnailUrl)
    writer.name("kicks_to_grant")
    intAdapter.toJson(writer, value_.kicksToGrant)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
