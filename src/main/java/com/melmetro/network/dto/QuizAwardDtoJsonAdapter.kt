/*
 * Converts QuizAwardDto to and from JSON, mapping "common", "status" and "error_msg" to its
 * constructor parameters. fromJson records in mask0 which defaulted parameters appeared. When both
 * did, it calls the primary constructor; otherwise it calls Kotlin's defaults constructor with the
 * mask, so absent parameters take their declared defaults. That constructor is found by reflection
 * once and cached in constructorRef. toJson writes all three keys in a fixed order.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuizAwardDtoJsonAdapter(moshi: Moshi) : JsonAdapter<QuizAwardDto>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("common", "status", "error_msg")
  private val commonAdapter: JsonAdapter<Common> = moshi.adapter(Common::class.java,
      emptySet(), "common")
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "status")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorMsg")

  @Volatile
  private var constructorRef: Constructor<QuizAwardDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("QuizAwardDto").append(')') }

  override fun fromJson(reader: JsonReader): QuizAwardDto {
    var common: Common? = null
    var status: Int? = null
    var errorMsg: String? = null
    // Each cleared bit marks a defaulted parameter that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for common fails here with unexpectedNull, while an absent key
          // fails later with missingProperty. By contrast, status and error_msg accept null.
          common = commonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("common", "common",
              reader)
        }
        1 -> {
          status = nullableIntAdapter.fromJson(reader)
          // Bit 1 stands for status and bit 2 for errorMsg, matching their parameter positions.
          // Common sits at bit 0 and has no default, so its bit is never cleared.
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          errorMsg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from -1 (all bits set), clearing bits 1 and 2 leaves binary ...11111001, which is
    // -7. So this branch runs only when both status and error_msg were read; with only status
    // present, mask0 is -3.
    if (mask0 == -7) {
      return QuizAwardDto(
          common = common ?: throw Util.missingProperty("common", "common", reader),
          status = status,
          errorMsg = errorMsg
      )
    }
    // Some defaulted parameters were absent: use the synthetic defaults constructor.
    val localConstructor: Constructor<QuizAwardDto> = this.constructorRef
        ?: QuizAwardDto::class.java.getDeclaredConstructor(Common::class.java,
            Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // A set bit in the passed mask tells the constructor to use that parameter's default. With
    // mask0 = -3, status is taken as read and errorMsg gets its default of null; the trailing null
    // fills the marker parameter.
    return localConstructor.newInstance(
        common ?: throw Util.missingProperty("common", "common", reader),
        status,
        errorMsg,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: QuizAwardDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("common")
    commonAdapter.toJson(writer, value_.common)
    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.name("error_msg")
    nullableStringAdapter.toJson(writer, value_.errorMsg)
    writer.endObject()
  }
}
