/*
 * Converts Answer to and from JSON with Moshi, sharing one String adapter for answer and id and a
 * Boolean adapter for valid. Reading collects each field into a nullable local and calls the
 * constructor directly, since no property has a default. An explicit JSON null raises
 * unexpectedNull and an absent key raises missingProperty, so bad input fails instead of yielding
 * a partial Answer.
 */
package com.melmetro.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AnswerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Answer>() {
    /**
     * Positions 0, 1 and 2 are the selectName results handled in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "answer", "id", "valid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "answer")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "valid")

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Answer").append(')') }

    override fun fromJson(reader: JsonReader): Answer {
        var answer: String? = null
        var id: String? = null
        var valid: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A key given as JSON null fails at once, naming both the JSON key and the
                // property.
                0 -> answer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("answer",
                        "answer", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                2 -> valid = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valid",
                        "valid", reader)
            }
        }
        reader.endObject()
        // Checked only after endObject, so a missing key is reported once the whole object is
        // read; the first absent one in the order answer, id, valid is thrown.
        return Answer(
            answer = answer ?: throw Util.missingProperty("answer", "answer", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            valid = valid ?: throw Util.missingProperty("valid", "valid", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Answer?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("answer")
        stringAdapter.toJson(writer, value.answer)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("valid")
        booleanAdapter.toJson(writer, value.valid)
        writer.endObject()
    }
}
