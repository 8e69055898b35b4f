/*
 * Converts WebViewAdditionalContent to and from a JSON object with Moshi. fromJson matches each
 * key against a prebuilt options table and records in a bitmask which properties were present. It
 * then calls the primary constructor, or, when some were absent, the Kotlin default-argument
 * constructor, found by reflection and cached. toJson names both keys in fixed order.
 */
package com.melmetro.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

public class WebViewAdditionalContentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WebViewAdditionalContent>() {
  @JvmField
  val options: JsonReader.Options = JsonReader.Options.of("webViewButtonText",
      "webViewUrl")

  @JvmField
  val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "webViewButtonText")

  @Volatile
  @JvmField
  var constructorRef: Constructor<WebViewAdditionalContent>? = null

  public override fun fromJson(reader: JsonReader): WebViewAdditionalContent {
    var result: WebViewAdditionalContent? = null
    // Starts with every bit set, and each key read clears its bit. Example: only webViewUrl
    // present gives 0xfffffffd, so bit 0 stays set and webViewButtonText gets its default.
    var mask0 = -1
    var webViewButtonText: String? = null
    var webViewUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          webViewButtonText = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          webViewUrl = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both properties were read, so no defaults are needed.
    if (mask0 == 0xfffffffc.toInt()) {
      result = WebViewAdditionalContent(
          webViewButtonText = webViewButtonText,
          webViewUrl = webViewUrl
      )
    } else {
      // A set bit in mask0 tells the synthetic constructor to use that parameter's default, and
      // the trailing null fills the marker parameter. The lookup is done on first use and then
      // reused from constructorRef.
      val localConstructor: Constructor<WebViewAdditionalContent> =
          this.constructorRef ?: WebViewAdditionalContent::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      result = localConstructor.newInstance(
          webViewButtonText,
          webViewUrl,
          mask0,
          null
      )
    }
    return result
  }

  public override fun toJson(writer: JsonWriter, `value`: WebViewAdditionalContent?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("webViewButtonText")
    stringAdapter.toJson(writer, `value`.webViewButtonText)
    writer.name("webViewUrl")
    stringAdapter.toJson(writer, `value`.webViewUrl)
    writer.endObject()
  }

  /**
   * 46 is only the builder's initial capacity. The result reads
   * GeneratedJsonAdapter(WebViewAdditionalContent).
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(")
      append("WebViewAdditionalContent")
      append(')')
    }
}
