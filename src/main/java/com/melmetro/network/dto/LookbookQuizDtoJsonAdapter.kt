/*
 * Reads and writes LookbookQuizDto as a JSON object with id, name and questions keys. Both strings
 * share one String adapter. The question list goes through an adapter for List<Question> resolved
 * from the Moshi instance. As in the other adapters, fromJson collects fields in any order, skips
 * unknown keys, and requires all three fields once the object closes.
 */
package com.melmetro.network.dto

import com.melmetro.models.Question
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [LookbookQuizDto].
 */
class LookbookQuizDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LookbookQuizDto>() {
    private val options = JsonReader.Options.of("id", "name", "questions")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    /**
     * Types.newParameterizedType keeps the Question element type, so each list entry is decoded as
     * a Question rather than an untyped map.
     */
    private val listOfQuestionAdapter =
        moshi.adapter<List<Question>>(Types.newParameterizedType(List::class.java, Question::class.java), emptySet(), "questions")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("LookbookQuizDto").append(')')
    }

    override fun fromJson(reader: JsonReader): LookbookQuizDto {
        var id: String? = null
        var name: String? = null
        var questions: List<Question>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Branch numbers follow the options order: 0 is id, 1 is name, 2 is questions, and -1
            // is an unknown key that is skipped.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> questions = listOfQuestionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("questions", "questions", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object with only id and name, such as {"id":"q1","name":"Style"}, throws
        // missingProperty for questions. An empty array [] passes and yields an empty list.
        return LookbookQuizDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            questions = questions ?: throw Util.missingProperty("questions", "questions", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: LookbookQuizDto?) {
        // A null DTO throws rather than writing JSON null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("questions")
        listOfQuestionAdapter.toJson(writer, value_.questions)
        writer.endObject()
    }
}
