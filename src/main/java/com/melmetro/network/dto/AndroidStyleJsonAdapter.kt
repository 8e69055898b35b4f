/*
 * Reads and writes AndroidStyle as a JSON object with four required keys. Reading collects each
 * known key into a nullable local and builds the object only once all four are present, while
 * writing emits the keys in a fixed order.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AndroidStyleJsonAdapter(moshi: Moshi) : JsonAdapter<AndroidStyle>() {
    /**
     * Key order sets the index that selectName returns: 0 color, 1 font_size, 2 font_style, 3
     * font_face, matching the branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("color",
            "font_size", "font_style", "font_face")

    /**
     * One String adapter serves color, font_style and font_face, and the name argument labels
     * lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "color")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
            emptySet(), "fontSize")

    override fun toString(): String = "GeneratedJsonAdapter(${"AndroidStyle"})"

    override fun fromJson(reader: JsonReader): AndroidStyle {
        var color: String? = null
        var fontSize: Long? = null
        var fontStyle: String? = null
        var fontFace: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys give -1 and are skipped along with their values, so extra
                    // fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws at once, and a repeated key just overwrites the
                // earlier value.
                0 -> color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color",
                        "color",
                        reader)
                1 -> fontSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fontSize",
                        "font_size",
                        reader)
                2 -> fontStyle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fontStyle",
                        "font_style",
                        reader)
                3 -> fontFace = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fontFace",
                        "font_face",
                        reader)
            }
        }
        reader.endObject()
        // Missing keys surface only here, after the whole object is read; without font_face,
        // missingProperty names both fontFace and font_face.
        return AndroidStyle(
                color = color ?: throw Util.missingProperty("color", "color", reader),
                fontSize = fontSize ?: throw Util.missingProperty("fontSize", "font_size",
                        reader),
                fontStyle = fontStyle ?: throw Util.missingProperty("fontStyle", "font_style",
                        reader),
                fontFace = fontFace ?: throw Util.missingProperty("fontFace", "font_face",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AndroidStyle?) {
        // Null input throws, so nullable values need this adapter's nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.name("font_size")
        longAdapter.toJson(writer, value_.fontSize)
        writer.name("font_style")
        stringAdapter.toJson(writer, value_.fontStyle)
        writer.name("font_face")
        stringAdapter.toJson(writer, value_.fontFace)
        writer.endObject()
    }
}
