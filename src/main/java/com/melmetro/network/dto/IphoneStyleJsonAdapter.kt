/*
 * Converts IphoneStyle values to and from JSON objects keyed color, font_size and font_name, using
 * Moshi's streaming reader and writer. fromJson reads the keys in any order into nullable locals,
 * skips unknown keys, and builds the object only after the closing brace. Because of this, an
 * explicit JSON null and an absent key fail at different points. toJson writes the three keys in a
 * fixed order.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [IphoneStyle].
 */
class IphoneStyleJsonAdapter(moshi: Moshi) : JsonAdapter<IphoneStyle>() {
    /**
     * Index order must match the when branches in fromJson: selectName returns 0 for color, 1 for
     * font_size, 2 for font_name, and -1 for any other key.
     */
    private val options = JsonReader.Options.of("color", "font_size", "font_name")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "color")
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "fontSize")

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("IphoneStyle").append(')')
    }

    override fun fromJson(reader: JsonReader): IphoneStyle {
        var color: String? = null
        var fontSize: Long? = null
        var fontName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> color = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("color", "color", reader)
                // An explicit null fails here, reporting both the Kotlin name fontSize and the
                // JSON name font_size.
                1 -> fontSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fontSize", "font_size", reader)
                2 -> fontName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fontName", "font_name", reader)
                -1 -> {
                    // Both calls are needed: skipName drops the unknown key and skipValue drops
                    // its whole value, even a nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For input {"color":"red","font_size":12}, fontName is still null here, so the
        // missingProperty error for font_name is thrown.
        return IphoneStyle(
            color = color ?: throw Util.missingProperty("color", "color", reader),
            fontSize = fontSize ?: throw Util.missingProperty("fontSize", "font_size", reader),
            fontName = fontName ?: throw Util.missingProperty("fontName", "font_name", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: IphoneStyle?) {
        // Null input is rejected; wrapping this adapter with nullSafe() writes JSON null instead.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.name("font_size")
        longAdapter.toJson(writer, value_.fontSize)
        writer.name("font_name")
        stringAdapter.toJson(writer, value_.fontName)
        writer.endObject()
    }
}
