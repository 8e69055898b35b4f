/*
 * Reads and writes ProfileAttributesDto as a JSON object with optional "age" and "gender" keys.
 * fromJson walks the object once, matching each key against options and passing its value to the
 * Int or String adapter taken from the Moshi instance at construction. toJson writes both keys
 * back in a fixed order through the same adapters. The adapter keeps only fields fixed at
 * construction, so one instance can serve repeated calls.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProfileAttributesDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProfileAttributesDto>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("age", "gender")
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "age")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "gender")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ProfileAttributesDto").append(')') }

  override fun fromJson(reader: JsonReader): ProfileAttributesDto {
    var age: Int? = null
    var gender: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matched name's index in options (0 for "age", 1 for "gender") or
      // -1. A repeated key overwrites the earlier value, and a missing or null key leaves the
      // field null.
      when (reader.selectName(options)) {
        0 -> age = nullableIntAdapter.fromJson(reader)
        1 -> gender = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProfileAttributesDto(
        age = age,
        gender = gender
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProfileAttributesDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both keys are written even when their values are null. Whether a null entry appears in the
    // output depends on the writer's serializeNulls setting.
    writer.name("age")
    nullableIntAdapter.toJson(writer, value_.age)
    writer.name("gender")
    nullableStringAdapter.toJson(writer, value_.gender)
    writer.endObject()
  }
}
